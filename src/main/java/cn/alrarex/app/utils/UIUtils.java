/*
 * Resource lookups and dp conversion use MyApplication's Context instead of a caller's, and post
 * hands work to MyApplication's Handler.
 */
package cn.alrarex.app.utils;

import android.support.v4.content.ContextCompat;

import cn.alrarex.app.MyApplication;

/**
 * 用应用 Context 取资源（任意线程可用），以及把任务放到主线程执行
 */
public class UIUtils {

	public static String getString(int resId) {
		return MyApplication.getContext().getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return ContextCompat.getColor(MyApplication.getContext(), resId);
	}

	public static int dp2px(int dp) {
		float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 is 4.5,
		// and adding 0.5 gives 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 在主线程执行
	 */
	public static void post(Runnable runnable) {
		MyApplication.getHandler().post(runnable);
	}
}
