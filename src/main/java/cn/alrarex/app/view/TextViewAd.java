/*
 * Shows one news title at a time, vertically centred and ellipsized to the padded width; with at
 * least two titles, the next one periodically slides up from below. restart() posts mScrollTask
 * after mInterval ms. The task runs a 0..1 ValueAnimator over mDuration ms, and its value, kept in
 * mOffset, shifts both the current and the next title in onDraw. When the animation ends, the
 * index advances and restart() queues the next scroll. Attaching starts the cycle, detaching
 * cancels the pending task and the animation, and a click passes the shown title's url to the
 * listener.
 */
package cn.alrarex.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.alrarex.app.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页头条：一次显示一条标题，每隔 mInterval 毫秒用 mDuration 毫秒把下一条从下方滚入。
 * 点击时把当前显示的那条头条的 url 交给 onClickLitener。
 */
public class TextViewAd extends View {

	private List<HomeBean.News> mTexts = new ArrayList<>();
	//两次滚动之间的停留时间
	private int mInterval = 2000;
	//一次滚动的时长
	private int mDuration = 1000;

	//字体颜色
	private final TextPaint mPaintFront = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	//字体背景色
	private int mBackColor = Color.TRANSPARENT;

	//当前显示的位置
	private int mIndex = 0;
	//滚向下一条的进度 0..1
	private float mOffset = 0f;
	private ValueAnimator mAnimator;

	private onClickLitener mOnClickLitener;

	/**
	 * A new animator is built for each scroll, so a changed mDuration applies from the next scroll
	 * on.
	 */
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			mAnimator = ValueAnimator.ofFloat(0f, 1f);
			mAnimator.setDuration(mDuration);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mOffset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Guards the modulo against division by zero if setmTexts emptied the list
					// while the animation ran.
					if (mTexts.size() > 0) {
						mIndex = (mIndex + 1) % mTexts.size();
					}
					mOffset = 0f;
					invalidate();
					// Queues the next scroll, which keeps the cycle repeating.
					restart();
				}
			});
			mAnimator.start();
		}
	};

	public TextViewAd(Context context) {
		this(context, null);
	}

	public TextViewAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintFront.setColor(Color.BLACK);
		mPaintFront.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check stops a click from reading past a list that has shrunk or is
				// empty.
				if (mOnClickLitener != null && mIndex < mTexts.size()) {
					mOnClickLitener.onClick(mTexts.get(mIndex).url);
				}
			}
		});
	}

	public void setmTexts(List<HomeBean.News> texts) {
		// 复制一份，外部列表在后台线程被替换时不影响绘制
		mTexts = texts == null ? new ArrayList<HomeBean.News>() : new ArrayList<>(texts);
		// A shorter new list can leave mIndex out of range, so it falls back to the first title.
		// For example, index 4 with a 3-item list becomes 0.
		if (mIndex >= mTexts.size()) {
			mIndex = 0;
		}
		invalidate();
		// restart() only posts when no scroll animation is running; a running one chains the next
		// scroll itself when it ends.
		restart();
	}

	public void setmInterval(int interval) {
		mInterval = interval;
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	public void setFrontColor(int color) {
		mPaintFront.setColor(color);
		invalidate();
	}

	public void setBackColor(int color) {
		mBackColor = color;
		invalidate();
	}

	public void setOnClickLitener(onClickLitener listener) {
		mOnClickLitener = listener;
	}

	/**
	 * 只有多于一条时才滚动
	 */
	private void restart() {
		// Removing the task first keeps at most one pending, so repeated calls from attaching and
		// from new texts do not stack scrolls.
		removeCallbacks(mScrollTask);
		if (mAnimator != null && mAnimator.isRunning()) {
			return;
		}
		// A null window token means the view is not attached; onAttachedToWindow calls back here
		// later. A single title never scrolls.
		if (getWindowToken() != null && mTexts.size() > 1) {
			postDelayed(mScrollTask, mInterval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		if (mAnimator != null) {
			// Listeners are removed before cancelling, because cancel would otherwise run the end
			// listener, which advances mIndex and calls restart() on a detached view.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
		mOffset = 0f;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaintFront.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Asks for two text lines of height plus padding, then lets the parent's spec cap or fix
		// it. For example, 19 px text with 4 px padding top and bottom gives 46.
		int height = resolveSize(textHeight * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mBackColor);
		if (mTexts.isEmpty()) {
			return;
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight();
		Paint.FontMetrics fm = mPaintFront.getFontMetrics();
		// 文字垂直居中的基线
		float baseline = height / 2 - (fm.ascent + fm.descent) / 2;

		canvas.save();
		canvas.clipRect(0, 0, getWidth(), height);
		// The current title rises by mOffset times the view height. At offset 0.5 in a 46 px view
		// it sits 23 px above centre while the next title sits 23 px below, and the clip hides
		// whatever leaves the view.
		drawTitle(canvas, mTexts.get(mIndex), baseline - mOffset * height, width);
		if (mOffset > 0f) {
			drawTitle(canvas, mTexts.get((mIndex + 1) % mTexts.size()), baseline + (1 - mOffset) * height, width);
		}
		canvas.restore();
	}

	private void drawTitle(Canvas canvas, HomeBean.News news, float y, float width) {
		String title = news.title == null ? "" : news.title;
		CharSequence text = TextUtils.ellipsize(title, mPaintFront, Math.max(0, width), TextUtils.TruncateAt.END);
		canvas.drawText(text, 0, text.length(), getPaddingLeft(), y, mPaintFront);
	}

	/**
	 * 头条点击回调
	 */
	public interface onClickLitener {
		void onClick(String mUrl);
	}
}
