/*
 * Feeds a RecyclerView with a logistics tracking timeline: the first entry uses a header layout,
 * the last a bottom layout, and those in between a content layout. Each row shows the entry's info
 * text and its currentTime, formatted with DATE_FORMAT through LocalUtils.time2Date. The
 * constructor copies the given list in the caller's order. notifyData swaps in a new list on the
 * main thread, sorts it by LogisticsInfo's own ordering and refreshes every row.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.bean.LogisticsTrackBean;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.UIUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 物流跟踪Adapter
 * Description : 物流跟踪Adapter
 */

public class LogisticsTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes chosen by getItemViewType from the position alone.
     */
    private final int LOGISTICS_CONTENT = 0;
    private final int LOGISTICS_HEADER = 1;
    private final int LOGISTICS_BOTTOM = 2;

    /**
     * Pattern handed to LocalUtils.time2Date for every row's time.
     */
    private final String DATE_FORMAT = "yy-MM-dd HH:mm:ss";
    private final Context mContext;
    private ArrayList<LogisticsTrackBean.LogisticsInfo> mData;

    /**
     * Copies the caller's entries into an adapter-owned list, and a null argument gives an empty
     * timeline. No sort is applied here, so rows keep the caller's order until the first
     * notifyData.
     */
    public LogisticsTrackAdapter(Context context, ArrayList<LogisticsTrackBean.LogisticsInfo> data) {
        mContext = context;
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-entry list shows only a header. With three entries:
        // 0 is the header, 1 content and 2 the bottom. With two entries: 0 is the header and 1 the
        // bottom.
        int type = LOGISTICS_CONTENT;
        if (position == 0) {
            type = LOGISTICS_HEADER;
        } else if (position == mData.size() - 1) {
            type = LOGISTICS_BOTTOM;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated without a parent, so explicit RecyclerView.LayoutParams give the
        // row full width and content height.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case LOGISTICS_CONTENT: // 物流详情 中间部分
                view = View.inflate(mContext, R.layout.item_logistics_content, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new LogisticsContentHolder(view);
                break;
            case LOGISTICS_HEADER: // 物流详情 头部
                view = View.inflate(mContext, R.layout.item_logistics_header, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new LogisticsHeaderHolder(view);
                break;
            case LOGISTICS_BOTTOM: // 物流详情 底部
                view = View.inflate(mContext,R.layout.item_logistics_bottom, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new LogisticsBottomHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row, the header and bottom included, maps straight to mData at the same position,
        // with no offset for the header.
        LogisticsTrackBean.LogisticsInfo logisticsInfo = mData.get(position);
        if (holder instanceof LogisticsHeaderHolder) {
            ((LogisticsHeaderHolder) holder).setData(logisticsInfo, position);
        } else if (holder instanceof LogisticsContentHolder) {
            ((LogisticsContentHolder) holder).setData(logisticsInfo, position);
        } else if (holder instanceof LogisticsBottomHolder) {
            ((LogisticsBottomHolder) holder).setData(logisticsInfo, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A null list leaves the current data and display unchanged. The list's replacement and the
     * refresh are posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<LogisticsTrackBean.LogisticsInfo> data){
        if(data != null){
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mData == null) {
                        mData = new ArrayList<>();
                    } else {
                        mData.clear();
                    }
                    mData.addAll(data);
                    // Sorting uses LogisticsInfo's compareTo. That ordering decides the displayed
                    // order, and so which entries become the header and the bottom.
                    Collections.sort(mData);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class LogisticsContentHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.view_top)
        View viewTop;
        @ViewInject(R.id.view_point)
        View viewPoint;
        @ViewInject(R.id.tv_content)
        TextView tvContent;
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.view_bottom)
        View viewBottom;

        LogisticsContentHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        public void setData(LogisticsTrackBean.LogisticsInfo bean, int position) {
            tvContent.setText(bean.info);
            tvTime.setText(LocalUtils.time2Date(bean.currentTime, DATE_FORMAT));
        }
    }

    private class LogisticsHeaderHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_content)
        TextView tvContent;
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.view_bottom)
        View viewBottom;

        LogisticsHeaderHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        public void setData(LogisticsTrackBean.LogisticsInfo bean, int position) {
            // The line below the header's marker is hidden when it is the only row, since no later
            // entry follows it. With two or more rows the line stays visible.
            viewBottom.setVisibility(getItemCount() == 1 ? View.GONE : View.VISIBLE);
            tvContent.setText(bean.info);
            tvTime.setText(LocalUtils.time2Date(bean.currentTime, DATE_FORMAT));
        }
    }

    private class LogisticsBottomHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_content)
        TextView tvContent;
        @ViewInject(R.id.tv_time)
        TextView tvTime;
        @ViewInject(R.id.view_top)
        View viewTop;
        @ViewInject(R.id.view_point)
        View viewPoint;

        LogisticsBottomHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        public void setData(LogisticsTrackBean.LogisticsInfo bean, int position) {
            // The bottom row fills the same two texts as the other rows and changes no visibility.
            tvContent.setText(bean.info);
            tvTime.setText(LocalUtils.time2Date(bean.currentTime, DATE_FORMAT));
        }
    }


}
