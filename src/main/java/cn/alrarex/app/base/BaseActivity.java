/*
 * Gives every screen one fixed onCreate order: set the layout unless getContentViewId returns -1,
 * read uid and salt from local storage, create loadingDialog, and call init. After that it builds
 * the IntentFilter through addFilterActions and registers one receiver that forwards to onReceive,
 * and onDestroy unregisters it. The fragment helpers add, find and toggle SupportFragments, using
 * each fragment's class name as its tag.
 */
package cn.alrarex.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.view.LoadingDialog;

/**
 * 界面基类：读出登录的 uid 和签名 salt，创建加载框，设置布局后调用 init；
 * 注册 filter 里的广播（默认 "login_repeat"：重复登录时关闭界面）；以及 HostActivity 用的 Fragment 管理。
 */
public abstract class BaseActivity extends AppCompatActivity {

	// 登录用户 id
	public String mUid;
	// 签名用的 salt
	public String mKey;
	public LoadingDialog loadingDialog;
	protected IntentFilter filter;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.onReceive(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 表示没有布局
		int layoutId = getContentViewId();
		if (layoutId != -1) {
			setContentView(layoutId);
		}
		// These are read before init, so subclasses can use mUid and mKey there; "" is the default
		// when nothing is stored.
		mUid = LocalUtils.getString(this, "uid", "");
		mKey = LocalUtils.getString(this, "salt", "");
		loadingDialog = new LoadingDialog(this);
		init(savedInstanceState);

		// The filter is created after init, so init must not touch filter, and subclasses add
		// actions only in addFilterActions.
		filter = new IntentFilter();
		addFilterActions();
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 布局 id，-1 表示不设置布局
	 */
	protected abstract int getContentViewId();

	protected abstract void init(Bundle savedInstanceState);

	/**
	 * 要接收的广播，子类先调 super 再添加
	 */
	protected void addFilterActions() {
		filter.addAction("login_repeat");
	}

	/**
	 * 收到广播：重复登录时关闭界面
	 */
	protected void onReceive(Context context, Intent intent) {
		if ("login_repeat".equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 把多个 Fragment 加到 containerId 中，只显示第 showPosition 个
	 */
	public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			SupportFragment fragment = fragments[i];
			// The class name is the tag that findFragment looks up, so two fragments of the same
			// class would share one tag.
			ft.add(containerId, fragment, fragment.getClass().getName());
			if (i != showPosition) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

	/**
	 * 按类找已加入的 Fragment
	 */
	@SuppressWarnings("unchecked")
	public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
		// The cast is unchecked; the result is null when no fragment with that tag was added.
		return (T) fragment;
	}

	/**
	 * 显示 showFragment，隐藏 hideFragment
	 */
	public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
		// If the same fragment is passed in both roles, returning early keeps it visible instead
		// of showing and hiding it in one transaction.
		if (showFragment == hideFragment) {
			return;
		}
		getSupportFragmentManager().beginTransaction().show(showFragment).hide(hideFragment).commit();
	}
}
