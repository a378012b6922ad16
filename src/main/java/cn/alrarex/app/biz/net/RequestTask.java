/*
 * Template for a background request. run calls sendRequest and sends a response with code 1 to
 * onSuccess and any other code to onFail. Code -9 first broadcasts "login_repeat" and opens
 * LoginActivity with the clear-uid flag set, then onFail runs. The callbacks run on whatever
 * thread calls run.
 */
package cn.alrarex.app.biz.net;

import android.content.Intent;
import android.os.Bundle;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.utils.UIUtils;

public abstract class RequestTask implements Runnable {

	@Override
	public void run() {
		// sendRequest must not return null, because its code is read straight away.
		ResponseBean responseBean = sendRequest();
		//判断状态码
		if (1 == responseBean.getCode()) {
			onSuccess(responseBean);
		} else {
			// 重复登录：通知并跳转到登录页
			if(-9 == responseBean.getCode()){

				MyApplication.getContext().sendBroadcast(new Intent("login_repeat"));

				Bundle bundle = new Bundle();
				bundle.putBoolean(UIUtils.getString(R.string.intent_clear_uid), true);
				Intent it = new Intent(MyApplication.getContext(), LoginActivity.class);
				it.putExtras(bundle);
				// Android requires NEW_TASK when an activity is started from the application
				// context rather than from an Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getContext().startActivity(it);
			}
			onFail(responseBean);
		}
	}

	public abstract ResponseBean sendRequest();



	/**
	 * 请求成功
	 * @param responseBean 请求结果
	 */
	public abstract void onSuccess(ResponseBean responseBean);

	/**
	 * 请求失败
	 * @param responseBean 请求结果
	 */
	public abstract void onFail(ResponseBean responseBean);
}
