/*
 * Contract for an adapter that supplies sticky list headers: a header id per position, plus
 * creating and binding header view holders.
 */
package cn.alrarex.app.view.StickyRecyclerHeaders;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH viewholder, int position);

    int getItemCount();
}
