package cn.alrarex.app.view.StickyRecyclerHeaders;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Draws the adapter's section headers: a header sits above the first row of each header id, and
 * the header of the topmost visible row sticks to the top until the next header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

	private final StickyRecyclerHeadersAdapter mAdapter;
	/**
	 * Bound header views by header id; emptied whenever the adapter's data changes.
	 */
	private final HashMap<Long, View> mHeaderViews = new HashMap<>();

	public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
		mAdapter = adapter;
		if (adapter instanceof RecyclerView.Adapter) {
			((RecyclerView.Adapter) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					mHeaderViews.clear();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					mHeaderViews.clear();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					mHeaderViews.clear();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					mHeaderViews.clear();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					mHeaderViews.clear();
				}
			});
		}
	}

	/**
	 * A row starts a section when it is the first row or its header id differs from the row
	 * before it.
	 */
	private boolean hasNewHeader(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@SuppressWarnings("unchecked")
	private View getHeaderView(RecyclerView parent, int position) {
		long headerId = mAdapter.getHeaderId(position);
		View header = mHeaderViews.get(headerId);
		if (header == null) {
			RecyclerView.ViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent);
			mAdapter.onBindHeaderViewHolder(holder, position);
			header = holder.itemView;
			mHeaderViews.put(headerId, header);
		}
		// Measured against the list's current width each time, as the list may not have had its
		// final width when the header was made.
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		if (header.getWidth() != width || header.isLayoutRequested()) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int heightSpec = lp != null && lp.height > 0
					? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			header.measure(widthSpec, heightSpec);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
		return header;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position != RecyclerView.NO_POSITION && hasNewHeader(position)) {
			outRect.set(0, getHeaderView(parent, position).getHeight(), 0, 0);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || (i > 0 && !hasNewHeader(position))) {
				continue;
			}
			View header = getHeaderView(parent, position);
			int top = child.getTop() - header.getHeight();
			if (i == 0) {
				// The topmost row's header sticks to the top of the list ...
				top = Math.max(top, parent.getPaddingTop());
				// ... until the next section's header reaches it and pushes it up.
				for (int j = 1; j < count; j++) {
					View next = parent.getChildAt(j);
					int nextPosition = parent.getChildAdapterPosition(next);
					if (nextPosition != RecyclerView.NO_POSITION && hasNewHeader(nextPosition)) {
						int nextTop = next.getTop() - getHeaderView(parent, nextPosition).getHeight();
						top = Math.min(top, nextTop - header.getHeight());
						break;
					}
				}
			}
			c.save();
			c.translate(parent.getPaddingLeft(), top);
			header.draw(c);
			c.restore();
		}
	}
}
