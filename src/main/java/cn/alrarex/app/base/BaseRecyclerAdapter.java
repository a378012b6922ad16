/*
 * Keeps the item list for RecyclerView adapters while subclasses create and bind the views.
 */
package cn.alrarex.app.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView 适配器基类：持有数据列表
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	protected ArrayList<T> mData;

	public T getItem(int position) {
		return mData.get(position);
	}

	/**
	 * 换成新数据并刷新
	 */
	public void notifyData(ArrayList<T> data) {
		// The list is stored as given, so later edits by the caller appear after the next notify.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}
}
