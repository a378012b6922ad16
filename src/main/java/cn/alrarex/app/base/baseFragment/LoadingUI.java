/*
 * A FrameLayout that stacks a progress bar, an error text, an empty text and, later, a success
 * view, with one of them visible at a time. loadData shows the progress bar, runs onLoad as a
 * RequestExecutor task, and posts the result to show on the main thread. show decides visibility
 * from the state alone, with null meaning loading.
 */
package cn.alrarex.app.base.baseFragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.utils.UIUtils;

/**
 * 页面的加载状态：加载中、失败（点击重试）、空、成功。
 * loadData 在工作线程执行 onLoad，按结果在主线程显示对应的界面；成功的界面第一次成功时才创建。
 */
public abstract class LoadingUI extends FrameLayout {

	public enum ResultState {
		SUCCESS, ERROR, EMPTY
	}

	private View mLoadingView;
	private View mErrorView;
	private View mEmptyView;
	private View mSuccessView;

	public LoadingUI(Context context) {
		super(context);
		mLoadingView = new ProgressBar(context);
		// The progress bar is wrap-content and centered, while the texts and the success view fill
		// the layout.
		addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mErrorView = createText(context, "加载失败，点击重试");
		mErrorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry runs the whole load again, so the progress bar comes back first.
				loadData();
			}
		});
		mEmptyView = createText(context, "暂无数据");
		// The layout starts in the loading state before any load runs.
		show(null);
	}

	private TextView createText(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return textView;
	}

	/**
	 * 显示加载中，在工作线程加载数据
	 */
	public void loadData() {
		show(null);
		RequestExecutor.addTask(new Runnable() {
			@Override
			public void run() {
				// The result is captured as final so the main-thread Runnable can read it.
				final ResultState state = onLoad();
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						show(state);
					}
				});
			}
		});
	}

	/**
	 * state 为 null 时显示加载中
	 */
	private void show(ResultState state) {
		// After ERROR or EMPTY with no earlier success, mSuccessView stays null and the null check
		// below skips it.
		if (state == ResultState.SUCCESS && mSuccessView == null) {
			mSuccessView = onCreateSuccessView();
			addView(mSuccessView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// For example, with state EMPTY the loading, error and success views go GONE and only the
		// empty text shows.
		mLoadingView.setVisibility(state == null ? VISIBLE : GONE);
		mErrorView.setVisibility(state == ResultState.ERROR ? VISIBLE : GONE);
		mEmptyView.setVisibility(state == ResultState.EMPTY ? VISIBLE : GONE);
		if (mSuccessView != null) {
			mSuccessView.setVisibility(state == ResultState.SUCCESS ? VISIBLE : GONE);
		}
	}

	/**
	 * 加载数据（工作线程）
	 */
	protected abstract ResultState onLoad();

	/**
	 * 成功时的界面（主线程）
	 */
	protected abstract View onCreateSuccessView();
}
