/*
 * A vertical picker wheel drawn straight onto the canvas. mOffset is the scroll distance in
 * pixels, and row n is centred when mOffset equals n times mItemHeight. A GestureDetector moves
 * mOffset for drags and taps and records fling speed. On finger up or cancel, onTouchEvent posts
 * MSG_SCROLL to the MessageHandler. Each smoothScroll step glides with decaying speed, then eases
 * onto the nearest row, posting MSG_INVALIDATE and reposting MSG_SCROLL one frame later until it
 * settles and posts MSG_SELECTED. itemSelected reports the centred row, and clamp keeps mOffset
 * between the first and last rows.
 */
package cn.alrarex.app.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动，中间一行为选中项。拖动、甩动或点击某一行后平滑停在最近的一行，
 * 停稳后通过 LoopListener 报告选中位置。动画的每一步由 MessageHandler 驱动
 * （1000 重绘，2000 继续平滑滚动，3000 报告选中）。
 * 条目可以是 PickerItem（显示 getText()）或任意对象（显示 toString()）。
 */
public class LoopView extends View {

	static final int MSG_INVALIDATE = 1000;
	static final int MSG_SCROLL = 2000;
	static final int MSG_SELECTED = 3000;
	/** 一帧的间隔（毫秒） */
	private static final int FRAME = 16;
	/** 可见行数（奇数，中间一行为选中项） */
	private static final int VISIBLE_COUNT = 5;

	private final MessageHandler mHandler = new MessageHandler(this);
	private final GestureDetector mGestureDetector;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();

	private List<?> mItems = new ArrayList<>();
	private LoopListener mListener;
	private int mItemHeight;
	/** 滚动距离（像素），第 n 项居中时为 n * mItemHeight */
	private float mOffset;
	/** 甩动速度（像素/帧），为 0 时向最近一行靠拢 */
	private float mVelocity;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(0xFFAFAFAF);
		mCenterPaint.setTextSize(textSize);
		mCenterPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0xFF313131);
		mLinePaint.setColor(0xFFD5D5D5);
		// Each row is 2.2 times the text size. For example, 18 sp at density 2 is 36 px of text
		// and 79 px per row.
		mItemHeight = (int) (textSize * 2.2f);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any glide in progress by dropping the pending step and
				// clearing the speed.
				mHandler.removeMessages(MSG_SCROLL);
				mVelocity = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so dragging up moves toward
				// later rows.
				mOffset = clamp(mOffset + distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Converts pixels per second into pixels per 16 ms frame and flips the sign to
				// match mOffset. An upward fling of -2000 px/s becomes +32 px per frame.
				mVelocity = -velocityY * FRAME / 1000f;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 点击上下某一行，滚到该行
				int rows = Math.round((e.getY() - getHeight() / 2f) / mItemHeight);
				mOffset = clamp(mOffset + rows * mItemHeight);
				return true;
			}
		});
	}

	/** 设置条目并回到第一项（不回调监听） */
	public void setItems(List<?> items) {
		// The given list is stored as is, not copied.
		mItems = items;
		mHandler.removeMessages(MSG_SCROLL);
		mVelocity = 0;
		mOffset = 0;
		invalidate();
	}

	public void setListener(LoopListener listener) {
		mListener = listener;
	}

	private float clamp(float offset) {
		// The upper bound is the last row's offset; for example, 10 items of 79 px allow 0..711.
		// An empty list gives a negative bound, so the result is 0.
		return Math.max(0, Math.min(offset, (mItems.size() - 1) * mItemHeight));
	}

	/**
	 * 平滑滚动的一步：先按甩动速度减速滑行，再向最近一行靠拢，停稳后报告选中。
	 */
	static void smoothScroll(LoopView view) {
		// Gliding phase: while the speed exceeds 1 px per frame, move by it and reduce it by 8%
		// each frame. If the clamp cut the move short, an end was reached and the speed drops to
		// 0.
		if (Math.abs(view.mVelocity) > 1f) {
			float offset = view.clamp(view.mOffset + view.mVelocity);
			view.mVelocity = offset == view.mOffset + view.mVelocity ? view.mVelocity * 0.92f : 0;
			view.mOffset = offset;
		} else {
			view.mVelocity = 0;
			// Finds the nearest row in pixels. For example, offset 200 with 79 px rows rounds to
			// row 3 at 237, a gap of 37.
			float target = view.clamp(Math.round(view.mOffset / view.mItemHeight) * view.mItemHeight);
			float diff = target - view.mOffset;
			if (Math.abs(diff) <= 1f) {
				view.mOffset = target;
				view.mHandler.sendEmptyMessage(MSG_INVALIDATE);
				// The selection is reported only after snapping exactly onto a row.
				view.mHandler.sendEmptyMessage(MSG_SELECTED);
				return;
			}
			// Closes a third of the gap each frame, so a gap of 37 goes to about 24.7, then 16.4.
			// Below 3 px it moves 1 px at a time so the approach never stalls.
			view.mOffset += Math.abs(diff) < 3f ? Math.signum(diff) : diff / 3f;
		}
		view.mHandler.sendEmptyMessage(MSG_INVALIDATE);
		view.mHandler.sendEmptyMessageDelayed(MSG_SCROLL, FRAME);
	}

	void itemSelected() {
		if (mListener != null) {
			// Rounds the offset to a row index; after a settled step the offset is an exact
			// multiple of mItemHeight.
			mListener.onItemSelect(Math.round(mOffset / mItemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHandler.removeMessages(MSG_SCROLL);
			// Dropping any queued step first keeps a single chain of steps running.
			mHandler.sendEmptyMessage(MSG_SCROLL);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height always fits five rows, whatever the parent's height spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), mItemHeight * VISIBLE_COUNT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float halfItem = mItemHeight / 2f;
		canvas.drawLine(0, centerY - halfItem, getWidth(), centerY - halfItem, mLinePaint);
		canvas.drawLine(0, centerY + halfItem, getWidth(), centerY + halfItem, mLinePaint);
		// The row nearest the centre is drawn with the darker paint.
		int center = Math.round(mOffset / mItemHeight);
		for (int i = 0; i < mItems.size(); i++) {
			float y = centerY + i * mItemHeight - mOffset;
			// Skips rows lying more than half a row outside the view.
			if (y < -halfItem || y > getHeight() + halfItem) {
				continue;
			}
			Paint paint = i == center ? mCenterPaint : mTextPaint;
			// Shifts the baseline so the text's vertical middle lands on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(textOf(mItems.get(i)), getWidth() / 2f, baseline, paint);
		}
	}

	private static String textOf(Object item) {
		return item instanceof PickerItem ? ((PickerItem) item).getText() : String.valueOf(item);
	}
}
