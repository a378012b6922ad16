package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner 2.0.x's OnItemClickListener: position is the index in the data
 * list given to setPages.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
