/*
 * Starts activities by class, optionally passing a Bundle as extras. Every overload funnels into
 * the three-argument gotoActivity, and the finishing variants start the target first and then
 * finish the calling activity.
 */
package cn.alrarex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转
 */
public class IntentUtil {

	public static void gotoActivity(Context context, Class<?> clazz) {
		gotoActivity(context, clazz, null);
	}

	/**
	 * 打开界面；context 不是 Activity 时（如 Application）加 NEW_TASK
	 */
	public static void gotoActivity(Context context, Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(context, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			// A non-Activity context has no task to launch into, so the new-task flag is needed or
			// the platform can reject startActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void gotoActivityAndFinish(Activity activity, Class<?> clazz) {
		gotoActivityAndFinish(activity, clazz, null);
	}

	/**
	 * 打开界面并关闭当前界面
	 */
	public static void gotoActivityAndFinish(Activity activity, Class<?> clazz, Bundle bundle) {
		gotoActivity(activity, clazz, bundle);
		// Finishing after the start removes the caller from the back stack, so Back from the new
		// screen does not return to it.
		activity.finish();
	}

	public static void finish(Activity activity) {
		activity.finish();
	}
}
