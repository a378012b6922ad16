/*
 * Adapter for the car source list, showing one empty placeholder row when there is no data.
 * getView either inflates item_empty or binds a CarInfoBean through CarSourceHolder. The holder
 * shows the guide price struck through and the user's price, loads the cover, and on tap opens
 * TestActivity with the car's id. mCarType, set through setCarType, picks the title and detail
 * page passed on click, and the verify_status stored by WelcomeActivity picks which price is
 * shown.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarSourceListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<CarInfoBean> mData;
    private final int NORMAL_ITEM = 0;
    private final int EMPTY_ITEM = 1;
    /**
     * 0 selects the seckill title and page on click, and any other value selects the batch ones.
     * setCarType does not call notifyDataSetChanged, so a change shows only from the next bind.
     */
    private int mCarType = 0;

    /**
     * The constructor copies the caller's list into its own. A null argument leaves the list
     * empty, which shows as the single placeholder row.
     */
    public CarSourceListAdapter(Context context, ArrayList<CarInfoBean> carInfoBeans) {
        mContext = context;
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (carInfoBeans != null) {
            mData.addAll(carInfoBeans);
        }
    }

    public void setCarType(int type){
        this.mCarType = type;
    }

    @Override
    public int getCount() {
        // A null or empty list still reports one row, so the list view asks for exactly one view,
        // the placeholder.
        if (mData != null && mData.size() != 0) {
            return mData.size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mData != null && mData.size() != 0) {
            CarSourceHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_car_source, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CarSourceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CarSourceHolder) convertView.getTag();
            }

            // 复用的是空数据视图时没有holder，需要重新创建
            if (holder == null) {
                convertView = View.inflate(mContext, R.layout.item_car_source, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CarSourceHolder(convertView);
                convertView.setTag(holder);
            }
            // A position beyond the current list is not bound, and the row keeps whatever data it
            // showed before.
            if (mData.size() > position){
                holder.setData(mData.get(position));
            }
        } else {
            // The placeholder is inflated fresh on each call and carries no holder tag.
            View empty = View.inflate(mContext, R.layout.item_empty, null);
            empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return empty;
        }
        return convertView;
    }

    /**
     * A null argument is ignored and the old data stays. The list's replacement and the refresh
     * are posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<CarInfoBean> carInfoBeans) {
        if (carInfoBeans != null) {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mData == null) {
                        mData = new ArrayList<>();
                    } else {
                        mData.clear();
                    }
                    mData.addAll(carInfoBeans);
                    notifyDataSetChanged();
                }
            });
        }
    }


    private class CarSourceHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_car)
        private ImageView ivCarImg;
        @ViewInject(R.id.tv_car_name)
        private TextView tvCarName;
        @ViewInject(R.id.tv_price_guidance)
        private TextView tvPriceGuidance;
        @ViewInject(R.id.tv_price_mine)
        private TextView tvPriceMine;

        private Spanned mSpannedPriceMine;

        CarSourceHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);

        }

        public void setData(final CarInfoBean carInfoBean) {
            tvCarName.setText(carInfoBean.name);
            // Setting the flags this way replaces any other paint flags on the view. A guide price
            // of 12.5 shows as "12.50万" with a line through it.
            tvPriceGuidance.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPriceGuidance.setText(String.format("%.2f", carInfoBean.guidePrice) + "万");
            double price;
            // Users whose stored verify_status is "2" see innerPrice. Anyone else, including users
            // with no stored value, sees garagePrice.
            if ("2".equals(LocalUtils.getString(mContext, "verify_status", ""))) {
                price = carInfoBean.innerPrice;
            } else {
                price = carInfoBean.garagePrice;
            }
            // Both car types build the same text, a black "车库价：" followed by the price in red, so
            // 9.8 shows as "9.80万".
            if (mCarType == 0) {
                mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">车库价：</font><font color=\"#FF0000\">" + String.format("%.2f", price) + "万</font>");
            } else if ( 1 == mCarType ) {
                mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">车库价：</font><font color=\"#FF0000\">" + String.format("%.2f", price) + "万</font>");
            }
            tvPriceMine.setText(mSpannedPriceMine);

            // Loading into the row's ImageView replaces its earlier load and clears the previous
            // image until this one finishes; weixianshi shows on error.
            Glide.with(mContext).load(carInfoBean.cover).error(R.mipmap.weixianshi).into(ivCarImg);
            // The listener is set again on each bind, so a recycled row opens the car it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("carId", carInfoBean.id);
                    // The bundle carries carId plus a title and a script path. Type 0 gets the
                    // seckill pair, and every other type gets the batch pair.
                    if (mCarType == 0) {
                        bundle.putString("title", "秒好车");
                        bundle.putString("url", "/seckill-detail.js");
                    } else {
                        bundle.putString("title", "批好车");
                        bundle.putString("url", "/batch-detail.js");
                    }
                    IntentUtil.gotoActivity(mContext, TestActivity.class, bundle);
                }
            });
        }
    }
}
