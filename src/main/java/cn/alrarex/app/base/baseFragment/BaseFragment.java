/*
 * Base for tab fragments. It keeps the host activity from onAttach, registers a receiver on that
 * activity in onCreate for the actions set in setFilterActions, and unregisters it in onDestroy.
 * onCreateView wraps the page in a LoadingUI whose onLoad calls onStartLoadData and whose success
 * view comes from onInitSuccessView, then starts loading at once.
 */
package cn.alrarex.app.base.baseFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alrarex.app.fragmentation.SupportFragment;

/**
 * 页签 Fragment 基类：界面由 LoadingUI 包着，onStartLoadData 在工作线程加载，
 * 按结果显示 onInitSuccessView 的界面、失败界面或空界面；注册 setFilterActions 里的广播，交给 onReceive。
 */
public abstract class BaseFragment extends SupportFragment {

	protected Activity mActivity;
	protected IntentFilter filter;
	private LoadingUI mLoadingUI;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseFragment.this.onReceive(context, intent);
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is kept as an Activity because the receiver is registered on the activity, not
		// on the fragment.
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter = new IntentFilter();
		setFilterActions();
		// onCreate runs after onAttach, so mActivity is already set here.
		mActivity.registerReceiver(mReceiver, filter);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Each onCreateView call builds a new LoadingUI, so a recreated view loads its data again.
		mLoadingUI = new LoadingUI(mActivity) {
			@Override
			protected ResultState onLoad() {
				return onStartLoadData();
			}

			@Override
			protected View onCreateSuccessView() {
				// This uses the inflater, container and saved state of the onCreateView call that
				// built this LoadingUI, and runs only on the first successful load.
				return onInitSuccessView(inflater, container, savedInstanceState);
			}
		};
		mLoadingUI.loadData();
		return mLoadingUI;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
	}

	/**
	 * 加载数据，在工作线程执行
	 */
	protected abstract LoadingUI.ResultState onStartLoadData();

	/**
	 * 加载成功后的界面
	 */
	protected abstract View onInitSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 要接收的广播，子类先调 super 再添加
	 */
	protected void setFilterActions() {
	}

	/**
	 * 收到广播
	 */
	protected void onReceive(Context context, Intent intent) {
	}
}
