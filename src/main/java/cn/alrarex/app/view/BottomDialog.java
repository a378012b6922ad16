/*
 * A Dialog pinned to the bottom edge at full width on a transparent window; its layout supplies a
 * title view, a container for option rows and a cancel button. setFunctionData rebuilds the rows
 * from a list of labels, and each row reports its list index through the listener. setDialogTitle
 * both sets the title text and makes it visible.
 */
package cn.alrarex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.alrarex.app.R;

/**
 * 底部弹出的操作列表：可选标题、setFunctionData 给出的条目和“取消”。
 * 点击条目后先关闭自身，再回调 DialogItemClickListener（回调时才读取监听，show 之后再设置也可以）。
 */
public class BottomDialog extends Dialog {

	private TextView mTvTitle;
	private LinearLayout mLlFunction;
	private DialogItemClickListener mOnDialogItemClickListener;

	public BottomDialog(Context context) {
		super(context);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bottom);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// The layout is set after the content so the window spans the screen width and wraps its
		// content's height, overriding the theme's default width.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mLlFunction = (LinearLayout) findViewById(R.id.ll_function);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogTitle(String title) {
		mTvTitle.setText(title);
		mTvTitle.setVisibility(View.VISIBLE);
	}

	public void setFunctionData(ArrayList<String> functionData) {
		// Clearing first means a repeated call replaces the rows instead of appending to them.
		mLlFunction.removeAllViews();
		// This is 48 dp converted with the current density, for example 144 px at density 3.0.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics());
		// An empty list leaves only the title and the cancel button.
		for (int i = 0; i < functionData.size(); i++) {
			// A final copy of i is captured so each click listener reports its own row index.
			final int position = i;
			TextView item = new TextView(getContext());
			item.setText(functionData.get(i));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setTextColor(getContext().getResources().getColor(R.color.txt_black));
			item.setGravity(Gravity.CENTER);
			item.setBackgroundColor(getContext().getResources().getColor(R.color.bg_white_default));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.topMargin = 1;//条目间留出 1px 分隔线
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnDialogItemClickListener != null) {
						mOnDialogItemClickListener.onItemClick(position, v);
					}
				}
			});
			mLlFunction.addView(item, params);
		}
	}

	public void setOnDialogItemClickListener(DialogItemClickListener onDialogItemClickListener) {
		mOnDialogItemClickListener = onDialogItemClickListener;
	}

	/**
	 * Receives the index into the list given to setFunctionData, along with the clicked row view.
	 */
	public interface DialogItemClickListener {
		void onItemClick(int position, View view);
	}
}
