/*
 * Sets up process-wide state when the app starts. It keeps the application Context and a
 * main-looper Handler in static fields for static getters, relaxes the main-thread StrictMode
 * policy, and registers the Weex modules. It also holds a synchronized list of activities, so that
 * clearActivityList can finish them all at once.
 */
package cn.alrarex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import cn.alrarex.app.module.MyModule;
import cn.alrarex.app.module.PaymentModule;
import cn.alrarex.app.module.ViewModule;

import com.taobao.weex.WXSDKEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局 Context、主线程 Handler、订单上传凭证流程中的界面列表，以及 Weex 模块的注册。
 */
public class MyApplication extends Application {

	private static Context mContext;
	private static Handler mHandler;
	// 上传凭证流程中打开的界面，上传成功后一起关闭
	private static List<Activity> mActivityList = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The getters return null until onCreate has stored these fields.
		mContext = getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());

		// 个人中心、店铺管理等在主线程上请求网络，放开主线程的网络限制
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		// Weex 模块，名字与页面 js 中 requireModule 的名字一致
		WXSDKEngine.registerModule("myModule", MyModule.class);
		WXSDKEngine.registerModule("viewModule", ViewModule.class);
		WXSDKEngine.registerModule("paymentModule", PaymentModule.class);
	}

	/**
	 * 应用的 Context，任意线程可用
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * 主线程的 Handler
	 */
	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * 记录一个界面
	 */
	public static synchronized void addActivities(Activity activity) {
		// The contains check keeps one entry per activity, so adding the same screen twice has no
		// effect.
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	/**
	 * isAll 为 true 时关闭并清空所有记录的界面，否则只移除 activity 这一条记录
	 */
	public static synchronized void clearActivityList(Activity activity, boolean isAll) {
		if (isAll) {
			// The loop runs over a copy, so the list can change during the loop without a
			// ConcurrentModificationException.
			for (Activity a : new ArrayList<>(mActivityList)) {
				// Activities that are already finishing are skipped, but the clear below still
				// drops every entry.
				if (!a.isFinishing()) {
					a.finish();
				}
			}
			mActivityList.clear();
		} else {
			mActivityList.remove(activity);
		}
	}
}
