/*
 * Reserves a strip below each child of a RecyclerView and paints it grey. getItemOffsets adds
 * mHeight pixels under every item, and onDraw fills that space between the list's left and right
 * padding edges.
 */
package cn.alrarex.app.view.StickyRecyclerHeaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alrarex.app.R;

/**
 * A 1dp grey line below every row of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint();
	private final int mHeight;

	public DividerDecoration(Context context) {
		mPaint.setColor(ContextCompat.getColor(context, R.color.bg_gray_2));
		// Display density is rounded to whole pixels with a minimum of 1. For example, density 1.5
		// gives 2, and any density that rounds to 0 still gives 1.
		mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, mHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The strip starts below the child's bottom margin, because RecyclerView places the
			// decoration offset outside the margin.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(left, top, right, top + mHeight, mPaint);
		}
	}
}
