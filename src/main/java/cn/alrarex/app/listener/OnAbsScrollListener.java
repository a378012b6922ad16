/*
 * Scroll listener base that reports, on every onScroll callback, whether an AbsListView sits at
 * its very top, and leaves subclasses to act in onScrollFirstItem.
 */
package cn.alrarex.app.listener;

import android.widget.AbsListView;

public abstract class OnAbsScrollListener implements AbsListView.OnScrollListener {

    private boolean enable = false; //listView是否滚动到开始的位置

    /**
     * AbsListView.OnScrollListener实现方法
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * AbsListView.OnScrollListener实现方法
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean canScrollDown = view.getFirstVisiblePosition() == 0;//判断firstVisibleItem是不是为0
        boolean canScrollFirstItem = true;//listView是否滚动到开始的位置
        //第一个item的**** Top**** 值返回的是负数。最顶部的top==0。
        if (view.getChildAt(0) != null && view.getChildAt(0).getTop() != 0) {
            canScrollFirstItem = false;
        }
        enable = canScrollDown && canScrollFirstItem;
        onScrollFirstItem(enable);
    }

    /**
     * 自定义方法，当且仅当当前的AbsListView在屏幕内的第一个item为第0条且在最顶部的时候传入true，否则传入false
     */
    public abstract void onScrollFirstItem(boolean canScroll);
}
