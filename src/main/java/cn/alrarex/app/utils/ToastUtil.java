/*
 * Shows short or long toasts from any thread. On the main thread the toast appears at once; on
 * other threads the same call is posted through UIUtils.post.
 */
package cn.alrarex.app.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司，可在任意线程调用（工作线程里的转到主线程显示）
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		// Comparing loopers tells whether this is the main thread; Toast.makeText on a thread
		// without a looper throws.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			UIUtils.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
