/*
 * Compound title bar that inflates view_title into itself, binds its child views with xUtils
 * injection, and sets them up from the view_title XML attributes. The left icon and the right
 * frame start shown or hidden from those attributes, and the setters can change them later. xUtils
 * @OnClick routes taps on the left icon and the right frame to the two handlers, which defer to an
 * optional OnTitleClickListener. Without a listener, a left tap finishes the hosting Activity and
 * a right tap does nothing.
 */
package cn.alrarex.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.utils.IntentUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TitleView extends LinearLayout {

	public static final int TITLE_RIGHT_IMG_DELETE = 0;//删除
	public static final int TITLE_RIGHT_IMG_SHARE = 1;//分享
	public static final int TITLE_RIGHT_IMG_SHOP = 2;//购物车
	private Context mContext;
	@ViewInject(R.id.tv_title_base)
	private TextView mTvTitle;
	@ViewInject(R.id.iv_left)
	ImageView mIvLeft;
	@ViewInject(R.id.ll_right)
	FrameLayout mFlRight;
	@ViewInject(R.id.tv_right)
	TextView mTvRight;
	@ViewInject(R.id.iv_right)
	ImageView mIvRight;
	private OnTitleClickListener mOnTitleClickListener;

	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		mOnTitleClickListener = onTitleClickListener;
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		// Inflate before inject, since the @ViewInject fields stay null until the layout exists.
		View rootView = View.inflate(mContext, R.layout.view_title, this);
		ViewUtils.inject(rootView);
		TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.view_title);
		mTvTitle.setText(arr.getString(R.styleable.view_title_title_text));
		boolean isShow = arr.getBoolean(R.styleable.view_title_left_show, true);
		// INVISIBLE keeps the icon's space, so the title does not shift; clearing clickable stops
		// the hidden icon from taking taps.
		mIvLeft.setVisibility(isShow ? VISIBLE : View.INVISIBLE);
		mIvLeft.setClickable(isShow);
		// Mode 0 and any unknown value hide the right frame, 1 shows the text 跳过, and 2 shows only
		// the image, whose icon comes from setRightImg.
		int rightMode = arr.getInt(R.styleable.view_title_right_mode, TITLE_RIGHT_IMG_DELETE);
		switch (rightMode) {
			case TITLE_RIGHT_IMG_DELETE:
				mFlRight.setVisibility(INVISIBLE);
				mFlRight.setClickable(false);
				break;
			case TITLE_RIGHT_IMG_SHARE:
				mFlRight.setVisibility(VISIBLE);
				mTvRight.setVisibility(VISIBLE);
				mIvRight.setVisibility(INVISIBLE);//和TextView只设置一个为可见
				mTvRight.setText("跳过");
				mFlRight.setClickable(true);
				break;
			case TITLE_RIGHT_IMG_SHOP:
				mFlRight.setVisibility(VISIBLE);
				mTvRight.setVisibility(INVISIBLE);
				mIvRight.setVisibility(VISIBLE);
				mFlRight.setClickable(true);
				break;
			default:
				mFlRight.setVisibility(INVISIBLE);
				mFlRight.setClickable(false);
		}
		arr.recycle();
	}

	public void setTitle(String title) {

		mTvTitle.setText(title);
	}

	public void setLeftStatus(boolean isShow) {
		mIvLeft.setVisibility(isShow ? VISIBLE : View.INVISIBLE);
		mIvLeft.setClickable(isShow);
	}

	/**
	 * Shows exactly one of the right text and image but leaves the frame's own visibility alone,
	 * so in mode 0 neither appears.
	 */
	public void setRightStatus(boolean isTvShow) {
		mTvRight.setVisibility(isTvShow ? VISIBLE : View.INVISIBLE);
		mTvRight.setClickable(isTvShow);
		mIvRight.setVisibility(isTvShow ? View.INVISIBLE : VISIBLE);
	}

	/**
	 * 设置右侧图标
	 *
	 * @param type 0-删除,1-分享,2-购物车
	 */
	public void setRightImg(int type) {
		// Types other than 0–2 leave the current image unchanged.
		switch (type) {
			case TITLE_RIGHT_IMG_DELETE://删除
				mIvRight.setImageResource(R.mipmap.shanchu);
				break;
			case TITLE_RIGHT_IMG_SHARE://分享
				mIvRight.setImageResource(R.mipmap.fenxiang);
				break;
			case TITLE_RIGHT_IMG_SHOP://购物车
				mIvRight.setImageResource(R.mipmap.shop_inner);
				break;
		}
	}

	@OnClick(R.id.iv_left)
	public void onLeftClick(View v) {
		// The cast requires the view to be built with an Activity context; any other Context
		// throws ClassCastException here.
		if (mOnTitleClickListener != null) {
			mOnTitleClickListener.onLeftClick(v, (Activity) mContext);
		} else {
			IntentUtil.finish((Activity) mContext);
		}
	}


	@OnClick(R.id.ll_right)
	public void onRightClick(View v) {
		if (mOnTitleClickListener != null) {
			// Both right-hand views are passed so the listener can update whichever one is
			// showing.
			mOnTitleClickListener.onRightClick(mTvRight, mIvRight);
		}
	}

	public static abstract class OnTitleClickListener {
		/**
		 * The default left action finishes the activity and then applies the exit_enter/exit_exit
		 * transition, so subclasses need only implement onRightClick.
		 */
		public void onLeftClick(View v, Activity activity) {
			IntentUtil.finish(activity);
			activity.overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
		}

		public abstract void onRightClick(TextView tv, ImageView iv);
	}
}
