/*
 * Static helpers over app-level services: string settings kept in one private SharedPreferences
 * file, notification permission status, the last known location, free external storage, and
 * millisecond-to-date formatting. Each call fetches its service or preferences afresh from the
 * given Context, so nothing is held between calls.
 */
package cn.alrarex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 本地数据（SharedPreferences）、通知权限、定位、存储空间、时间格式
 */
public class LocalUtils {

	/**
	 * Every getString and putString call shares this one preferences file.
	 */
	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply() updates memory at once and writes to disk asynchronously, so a getString right
		// after sees the new value.
		getSp(context).edit().putString(key, value).apply();
	}

	/**
	 * 是否开启了通知权限
	 */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * 最近一次的定位（GPS 优先，其次网络），没有时返回 null
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers, so a disabled GPS is skipped rather
		// than queried.
		List<String> providers = manager.getProviders(true);
		Location location = null;
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// Network is tried only when GPS is unavailable or has no cached fix. No new fix is
		// requested, so null means neither provider has one cached.
		if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * 移除定位监听
	 */
	public static void removeLocationListener(Context context, LocationListener listener) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(listener);
	}

	/**
	 * SD 卡剩余空间（字节），没有 SD 卡时返回 -1
	 */
	public static long getAvailableExternalMemorySize() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Casting to long before the multiply keeps the product from overflowing int;
			// 2,000,000 blocks of 4096 bytes is 8,192,000,000, which is past Integer.MAX_VALUE.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}
		return -1;
	}

	/**
	 * 毫秒时间转成 pattern 格式的日期
	 */
	public static String time2Date(long time, String pattern) {
		// A new SimpleDateFormat on each call avoids sharing that non-thread-safe class. It
		// formats in the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
