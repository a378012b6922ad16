/*
 * A vertical wheel picker that draws item views from its adapter itself instead of holding them as
 * children. mPos is the scroll position in pixels, with item n centred at n times the row height,
 * which comes from the first item's measured height. Drags change mPos directly, and flings run an
 * android Scroller that computeScroll copies into mPos each frame. When the scroller stops,
 * justify snaps to the nearest item. Once exactly on it, justify clears mScrolling, makes that
 * item current and notifies the changing and scroll-finished listeners. A new adapter or a data
 * change clears the cached views and row height and puts mPos back on the current item.
 */
package cn.alrarex.app.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import cn.alrarex.app.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动，中间一行为当前项。
 * Items come from a WheelViewAdapter (a WheelAdapter is shown through a TextView adapter). A drag or
 * fling ends on the nearest item; only then is the current item changed and the changing listeners
 * told. A tap on an item tells the clicking listeners.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelViewAdapter mViewAdapter;
	private WheelAdapter mTextAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private int mItemHeight = 0;
	/** 滚动位置（像素），0 为第一项居中 */
	private float mPos = 0;
	/**
	 * Set from the first drag or fling until justify lands on an item. While it is set, taps are
	 * not reported as clicks and computeScroll drives the motion.
	 */
	private boolean mScrolling = false;
	/**
	 * Set while a finger is down; computeScroll does nothing then, so only the drag moves mPos.
	 */
	private boolean mTouching = false;

	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final Paint mLinePaint = new Paint();
	/**
	 * Cached views by draw slot (item index minus the first drawn index), handed back to the
	 * adapter as convertView.
	 */
	private final List<View> mItemViews = new ArrayList<>();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The cached views and row height may not fit the new data, so both are rebuilt on
			// next use.
			mItemViews.clear();
			mItemHeight = 0;
			mScroller.forceFinished(true);
			mScrolling = false;
			// Keeps the current item in range: with 3 items, current item 7 becomes 2, and with no
			// items it becomes 0.
			mCurrentItem = Math.min(mCurrentItem, Math.max(getItemsCount() - 1, 0));
			// getItemHeight measures item 0 again here, because mItemHeight was just set to zero.
			mPos = mCurrentItem * getItemHeight();
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down halts a fling or snap, leaving the wheel where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// Dragging up gives a positive distanceY and moves toward later items.
				mPos = clamp(mPos + distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The scroller gets the speed with its sign flipped to match mPos. Its maximum Y
				// is the last item's position, because clamp of a huge value returns the upper
				// bound.
				mScroller.fling(0, (int) mPos, 0, (int) -velocityY, 0, 0, 0, (int) clamp(Float.MAX_VALUE));
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap that ends a scroll does not count as a click.
				if (mScrolling) {
					return false;
				}
				// Finds the item under the finger. With mPos 80, 40 px rows and a 200 px view, a
				// tap at y 30 gives (80 + 30 - 100) / 40 = 0.25, which rounds to item 0.
				int index = Math.round((mPos + e.getY() - getHeight() / 2f) / getItemHeight());
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(dp(1));
	}

	/**
	 * 文本数据：每项显示为一个 TextView，当前项为黑色，其余为灰色。
	 */
	public void setAdapter(final WheelAdapter adapter) {
		mTextAdapter = adapter;
		setViewAdapter(new WheelViewAdapter() {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				// Reuses the cached view when it is a TextView. Every property is set again
				// because a reused view still carries another item's state.
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setPadding(0, (int) dp(8), 0, (int) dp(8));
				// The colour follows mCurrentItem when the view is drawn, so the centred item
				// turns black only after a scroll settles and setCurrentItem runs.
				tv.setTextColor(index == mCurrentItem ? Color.BLACK : Color.GRAY);
				tv.setText(adapter.getItem(index));
				return tv;
			}

			@Override
			public View getEmptyItem(View convertView, ViewGroup parent) {
				// Returning null means nothing is drawn in slots before the first item or after
				// the last.
				return null;
			}

			// A WheelAdapter has no change events, so there is nothing to observe.
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
		});
	}

	public WheelAdapter getAdapter() {
		return mTextAdapter;
	}

	/**
	 * 换数据后从第一项开始，不通知 OnWheelChangedListener。
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Reset before onChanged, so the clamp there and the new mPos start at the first item; no
		// changing listener is told.
		mCurrentItem = 0;
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = adapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		// Runs the reset directly, because the text adapter wrapper never calls its observers.
		mDataObserver.onChanged();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 直接跳到 index 项（不做动画）；当前项变化时通知 OnWheelChangedListener。
	 */
	public void setCurrentItem(int index) {
		// Stops any fling or snap so it cannot move mPos away from the new item.
		mScroller.forceFinished(true);
		int old = mCurrentItem;
		mCurrentItem = index;
		mPos = index * getItemHeight();
		invalidate();
		// Listeners hear only real changes, with both the old and the new index.
		if (old != index) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	/** 行高取第一项的测量高度 */
	private int getItemHeight() {
		// Measured once and cached. With no items, or a first item that measures 0 high, 40 dp is
		// returned instead and measuring is tried again on the next call.
		if (mItemHeight == 0 && getItemsCount() > 0) {
			// Uses slot 0, so item 0's view is left cached there.
			View item = getItemView(0, 0);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = item.getMeasuredHeight();
		}
		return mItemHeight > 0 ? mItemHeight : (int) dp(40);
	}

	private View getItemView(int slot, int index) {
		// Slot views are recycled; the adapter may return the given view reconfigured.
		View convert = slot < mItemViews.size() ? mItemViews.get(slot) : null;
		// Indexes outside the data ask for the empty item, which can be null.
		View view = index >= 0 && index < getItemsCount() ? mViewAdapter.getItem(index, convert, null) : mViewAdapter.getEmptyItem(convert, null);
		if (view != null) {
			// Grows the cache with nulls so any slot number can be set.
			while (mItemViews.size() <= slot) {
				mItemViews.add(null);
			}
			mItemViews.set(slot, view);
		}
		return view;
	}

	private float clamp(float pos) {
		// Allows positions from item 0 to the last item. For example, 10 items of 40 px allow
		// 0..360, and an empty adapter allows only 0.
		return Math.max(0, Math.min(pos, Math.max(getItemsCount() - 1, 0) * getItemHeight()));
	}

	private float dp(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void startScrolling() {
		if (!mScrolling) {
			// Scroll-started listeners fire once per scroll, not on every move.
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 停在最近的一项上 */
	private void justify() {
		// Finds the nearest item and the pixel gap to it. For example, mPos 130 with 40 px rows
		// gives item 3 and dy -10.
		int target = Math.round(mPos / getItemHeight());
		int dy = (int) (target * getItemHeight() - mPos);
		if (dy != 0) {
			// Starts a short snap through the scroller. computeScroll calls justify again when it
			// ends, and with dy at 0 the else branch settles the wheel.
			mScroller.startScroll(0, (int) mPos, 0, dy);
			invalidate();
		} else {
			mScrolling = false;
			// Updates mCurrentItem and informs the changing listeners before the scroll-finished
			// listeners run.
			setCurrentItem(target);
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel takes touches without reacting to them.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		// Any action other than up or cancel, including moves, counts as touching.
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops parents, such as a scrolling container, from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = mGestureDetector.onTouchEvent(event);
		// Lifting after a drag with no fling leaves the scroller finished, so the snap starts
		// here. After a fling, computeScroll snaps once the scroller stops.
		if (!mTouching && mScrolling && mScroller.isFinished()) {
			justify();
		}
		return handled;
	}

	@Override
	public void computeScroll() {
		// computeScroll runs on each draw and acts only between finger up and settling.
		if (!mScrolling || mTouching) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			// Scroller positions are whole numbers, so mPos lands on whole pixels during flings
			// and snaps.
			mPos = mScroller.getCurrY();
			invalidate();
		} else {
			justify();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		// Estimates the width at 16 dp per character of the longest text, if the text adapter
		// reports one.
		if (mTextAdapter != null && mTextAdapter.getMaximumLength() > 0) {
			width = Math.max(width, (int) (mTextAdapter.getMaximumLength() * dp(16)));
		}
		// The height asks for mVisibleItems rows, subject to the parent's spec. For example, 5
		// rows of 40 px is 200 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewAdapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		// The index range covers the view plus one extra item on each side. With mPos 130, a 200
		// px view and 40 px rows, first is floor(30 / 40) - 1 = -1 and last is ceil(230 / 40) + 1
		// = 7.
		int first = (int) Math.floor((mPos - center) / itemHeight) - 1;
		int last = (int) Math.ceil((mPos + center) / itemHeight) + 1;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (int index = first; index <= last; index++) {
			// The slot is relative to first, so the same few cached views are reused as the wheel
			// moves.
			View item = getItemView(index - first, index);
			if (item == null) {
				continue;
			}
			item.measure(widthSpec, heightSpec);
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Places item index so its centre is at the view's centre when mPos equals index times
			// the row height.
			canvas.translate(0, center - itemHeight / 2f + index * itemHeight - mPos);
			item.draw(canvas);
			canvas.restore();
		}
		// These lines mark the top and bottom of the centre row and are drawn over the items.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mLinePaint);
	}
}
