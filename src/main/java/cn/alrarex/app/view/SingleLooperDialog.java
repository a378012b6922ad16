/*
 * Shows a full-width, untitled dialog at the bottom of the screen with one LoopView over the given
 * strings. The wheel reports each row it settles on through LoopListener, and that index is kept
 * in mPosition. The confirm button passes the string at that index, and the index itself, to the
 * registered OnSingleLooperListener. Confirm leaves the dialog open, so the caller must dismiss
 * it; cancel only dismisses.
 */
package cn.alrarex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import cn.alrarex.app.R;
import cn.alrarex.app.view.pickerview.LoopListener;
import cn.alrarex.app.view.pickerview.LoopView;

/**
 * 底部弹出的单列滚轮选择：滚到一项后点“确定”回调 OnSingleLooperListener（不自动关闭），“取消”关闭。
 */
public class SingleLooperDialog extends Dialog {

	/**
	 * This is the same list handed to the LoopView, so mPosition indexes both.
	 */
	private ArrayList<String> mItems;
	/** 滚轮停住的位置，未滚动时为第一项 */
	private int mPosition;
	private OnSingleLooperListener mOnSingleLooperListener;

	public SingleLooperDialog(Context context, ArrayList<String> items) {
		super(context);
		mItems = items;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_looper);
		Window window = getWindow();
		// The transparent window background, bottom gravity and match-parent width together make
		// the layout show as a sheet spanning the screen's bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LoopView loopView = (LoopView) findViewById(R.id.lv_single);
		loopView.setItems(items);
		loopView.setListener(new LoopListener() {
			@Override
			public void onItemSelect(int index) {
				// This runs only when the wheel settles. setItems puts the wheel at row 0 without
				// calling it, which matches mPosition's starting value of 0.
				mPosition = index;
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSingleLooperListener != null) {
					mOnSingleLooperListener.onConfirmClick(mItems.get(mPosition), mPosition);
				}
			}
		});
	}

	public void setOnSingleLooperListener(OnSingleLooperListener onSingleLooperListener) {
		mOnSingleLooperListener = onSingleLooperListener;
	}

	public interface OnSingleLooperListener {
		void onConfirmClick(String item, int pos);
	}
}
