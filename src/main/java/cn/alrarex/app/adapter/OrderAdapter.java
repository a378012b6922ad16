/*
 * Shows orders in a RecyclerView, or one placeholder row when there are none, and opens an order
 * screen when a row is tapped. Rows come from mData, which the constructor fills and notifyData
 * replaces. The tab index set by setTabSelect is shared by every row: during binding it picks the
 * action button's text and colour, and on a tap it picks which activity receives the order id.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.OrderCompleteActivity;
import cn.alrarex.app.activity.OrderInfo2Activity;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 订单列表adapter
 *
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int NORMAL_ITEM = 0;
    private final int EMPTY_ITEM = 1;
    /**
     * Orders in display order; an empty list still yields one placeholder row.
     */
    private   ArrayList<OrderBean.OrderDetail> mData;
    private final Context mContext;
    /**
     * Tab index read during binding and tapping; only 0, 1 and 2 are handled.
     */
    private int mTabSelect = 0;
    /**
     * The entries of data are copied into the adapter's own list; a null data leaves the list
     * empty, so the placeholder shows.
     */
    public OrderAdapter(Context context, ArrayList<OrderBean.OrderDetail> data) { //构造方法
        this.mContext = context;

        if (null == mData) {
            mData = new ArrayList<OrderBean.OrderDetail>();
        } else {
            mData.clear();
        }
        if (null != data)
            this.mData.addAll(data);
    }

    /**
     * A null data is ignored and the current rows stay. The rows change and the change notice is
     * sent together, posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<OrderBean.OrderDetail> data) {
        if (null != data) {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mData) {
                        mData = new ArrayList<OrderBean.OrderDetail>();
                    } else {
                        mData.clear();
                    }

                    mData.addAll(data);
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Rows redraw only when they are next bound, so rows already on screen keep the old tab's text
     * until then.
     */
    public void setTabSelect(int tabSelect) {
        mTabSelect = tabSelect;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.size() == 0 ? EMPTY_ITEM : NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //创建itemView
        if(viewType == NORMAL_ITEM) {
            View itemView = View.inflate(mContext, R.layout.item_order_list, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new OrderHolder(itemView);
        }else{
            View itemView = View.inflate(mContext, R.layout.item_empty, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new RecyclerView.ViewHolder(itemView){};
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skipping the placeholder holder keeps mData.get(0) from running on an empty list.
        if(holder instanceof OrderHolder)
            ((OrderHolder) holder).setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: 0 orders gives 1 placeholder row, 4 orders give 4 rows.
        return mData.size() == 0 ? 1 : mData.size();
    }

    //关于 View.inflate(context) 和 LayoutInflater.from(context).inflate() 的区别
    //其实就是调用的方式不同,在代码内部还是调用的 LayoutInflater
    private class OrderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_order_id)
        private TextView tvOrderId;
        @ViewInject(R.id.tv_order_state)
        private TextView tvOrderState;
        @ViewInject(R.id.tv_car_name)
        private TextView tvCarName;
        @ViewInject(R.id.tv_car_style)
        private TextView tvCarStyle;
        @ViewInject(R.id.tv_order_status)
        private TextView mTvOrderStatus;
        @ViewInject(R.id.tv_price_total)
        private TextView tvPriceTotal;
        @ViewInject(R.id.tv_buy_num)
        private TextView tvBuyNum;
        @ViewInject(R.id.iv_car)
        private ImageView ivCarImg;
        private Spanned mSpannedPriceMine;

        OrderHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        /**
         * Every field and the click listener are set on each bind, because holders are reused for
         * other orders.
         */
        public void setData(final OrderBean.OrderDetail infoBean) {
            tvOrderId.setText("订单号：" + infoBean.id);
            tvCarName.setText(infoBean.carModel);
            tvCarStyle.setText(infoBean.carName);
            mTvOrderStatus.setText(infoBean.statusText);
            tvBuyNum.setText("已购数量：" + infoBean.number);
            // In tab 1, status 4 shows the logistics label and any other status the details label.
            // A tab value outside 0 to 2 runs no branch and leaves whatever text and colour the
            // reused view last had.
            if(mTabSelect == 0){
                tvOrderState.setText("查看详情");
                tvOrderState.setBackgroundResource(R.color.bg_pay);
            }else if(1 == mTabSelect){
                //订单状态为4时显示查看物流 否则显示查看详情
                tvOrderState.setText(4 == infoBean.status ? "查看物流":"查看详情");
                tvOrderState.setBackgroundResource(R.color.global_color);
            }else if(2 == mTabSelect){
                tvOrderState.setText("查看详情");
                tvOrderState.setBackgroundResource(R.color.global_color);
            }
            //使用Html.fromHtml()转换后由TextView显示
            mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">总价：</font>" + "<big><big><font color=\"#FF0000\" >" + String.format("%.2f", infoBean.amount)+"</font></big></big>" + "<font color=\"#FF0000\">万</font>");
            // Example: amount 12.5 is formatted as "12.50" and shown in large red text after a
            // black label and before a red unit suffix.
            tvPriceTotal.setText(mSpannedPriceMine);
            // If the cover cannot be loaded, the fallback image resource is shown instead.
            Glide.with(mContext).load(infoBean.carCover).error(R.mipmap.weixianshi).into(ivCarImg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every target gets the order id under the same key. In tab 1, status 2 or 3
                    // opens the order info screen and any other status, such as 4, opens
                    // logistics; tab 2 opens the completed-order screen, and any other tab opens
                    // nothing.
                    Bundle bundle = new Bundle();
                    bundle.putString(UIUtils.getString(R.string.intent_order_id), infoBean.id);
                    //判断所在tab 跳转页面
                    if(mTabSelect == 0){
                        IntentUtil.gotoActivity(mContext, OrderInfo2Activity.class, bundle);
                    }else if(1 == mTabSelect){
                        //订单状态不为2和3时跳转物流页 否则跳转详情页
                        IntentUtil.gotoActivity(mContext, (2 != infoBean.status && 3 != infoBean.status)?LogisticsTrackActivity.class:OrderInfo2Activity.class, bundle);
                    }else if(2 == mTabSelect){
                        IntentUtil.gotoActivity(mContext, OrderCompleteActivity.class, bundle);
                    }
                }
            });
        }
    }
}
