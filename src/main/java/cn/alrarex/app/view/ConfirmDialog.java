/*
 * A title-less Dialog on a transparent window that shows one message and two buttons from its
 * layout. The listener is read at click time, so it may be set before or after show; without a
 * listener, confirm only dismisses.
 */
package cn.alrarex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.alrarex.app.R;

/**
 * 确认对话框：一段内容和“取消 / 确定”两个按钮（文字可由 setButtonText 改）。
 * 两个按钮都会关闭对话框，“确定”随后回调 DialogConfirmClickListener。
 */
public class ConfirmDialog extends Dialog {

	private TextView mTvContent;
	private TextView mTvConfirm;
	private TextView mTvCancel;
	private DialogConfirmClickListener mOnDialogConfirmClickListener;

	public ConfirmDialog(Context context) {
		super(context);
		// This must precede setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		// Replacing the theme's window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mTvContent = (TextView) findViewById(R.id.tv_dialog_content);
		mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
		mTvCancel = (TextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mTvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnDialogConfirmClickListener != null) {
					mOnDialogConfirmClickListener.onConfirm();
				}
			}
		});
	}

	public void setDialogContent(String content) {
		mTvContent.setText(content);
	}

	/**
	 * This changes only the labels: the first button always confirms and the second always just
	 * dismisses.
	 */
	public void setButtonText(String confirmText, String cancelText) {
		mTvConfirm.setText(confirmText);
		mTvCancel.setText(cancelText);
	}

	public void setOnDialogConfirmClickListener(DialogConfirmClickListener onDialogConfirmClickListener) {
		mOnDialogConfirmClickListener = onDialogConfirmClickListener;
	}

	/**
	 * Called on the main thread once per confirm click, after the dialog has been dismissed.
	 */
	public interface DialogConfirmClickListener {
		void onConfirm();
	}
}
