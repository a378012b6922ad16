/*
 * Writes any object to the debug log under one fixed tag; String.valueOf turns null into the text
 * "null".
 */
package cn.alrarex.app.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	private static final String TAG = "alrarex";

	public static void out(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
