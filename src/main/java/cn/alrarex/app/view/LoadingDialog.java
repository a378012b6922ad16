/*
 * A progress dialog that does not close on outside touches. show(String) sets or hides its message
 * line from the argument before showing, and a call from a worker thread re-posts itself to the
 * main thread.
 */
package cn.alrarex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.alrarex.app.R;

/**
 * 加载中对话框。show() 只显示进度圈，show(String) 另显示一行文字。
 * 可在任意线程调用：工作线程里的 show 转到主线程执行，dismiss 本身已由 Dialog 转到主线程。
 */
public class LoadingDialog extends Dialog {

	private TextView mTvMsg;
	/**
	 * Bound to the main looper at construction, so posts made from any thread run on the main
	 * thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		mTvMsg = (TextView) findViewById(R.id.tv_loading_msg);
	}

	@Override
	public void show() {
		// Routing through show(String) with null hides any message left from an earlier show on
		// the same instance.
		show(null);
	}

	public void show(final String msg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					show(msg);
				}
			});
			return;
		}
		// The text is set on every show, so a reused dialog never shows an old message. A null or
		// empty msg sets GONE, which also removes the line's space.
		mTvMsg.setText(msg);
		mTvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		super.show();
	}
}
