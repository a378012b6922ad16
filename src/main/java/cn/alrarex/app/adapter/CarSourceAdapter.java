/*
 * Lists cars in a RecyclerView and shows a single placeholder row from item_empty when there are
 * no cars. Each car row shows the name, the guide price struck through, and a second price line.
 * The label and values of that line depend on mCarType and on the stored verify_status. Tapping a
 * row opens CarDetailActivity with the car id and the current car type. setCarType does not
 * refresh the list, so it takes effect on rows bound after the call.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CarInfoBean> mData;
    private final Context mContext;
    /**
     * getItemViewType returns EMPTY_ITEM only when the list is empty, and then for the one
     * placeholder position.
     */
    private final int NORMAL_ITEM = 0;
    private final int EMPTY_ITEM = 1;
    /**
     * Read both at bind time and at click time. The values 0, 1 and 2 choose the price line.
     */
    private int mCarType = 0;


    public CarSourceAdapter(Context context, ArrayList<CarInfoBean> carInfoBeans) {
        this.mContext = context;
        // mData is always null at this point, so a new list holds a copy of the given references.
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (carInfoBeans != null) {
            mData.addAll(carInfoBeans);
        }
    }

    /**
     * A null list is ignored and the current rows stay. Any other list, including an empty one,
     * replaces the contents together with a refresh, posted to the main thread.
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

    public void setCarType(int carType) {
        mCarType = carType;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.size() == 0 ? EMPTY_ITEM : NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == NORMAL_ITEM) {
            View view = View.inflate(mContext, R.layout.item_car_source, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            viewHolder = new CarSourceHolder(view);
        } else {
            View view = View.inflate(mContext, R.layout.item_empty, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so the placeholder uses an empty anonymous subclass.
            viewHolder = new RecyclerView.ViewHolder(view) {
            };
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder has no data to bind, so only car rows are filled.
        if (holder instanceof CarSourceHolder) {
            ((CarSourceHolder) holder).setData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder shows: 0 cars gives 1, and 3
        // cars gives 3.
        return mData.size() == 0 ? 1 : mData.size();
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
            // Set on every bind, because recycled views come back here and each guide price must
            // be struck through.
            tvPriceGuidance.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Two decimals plus the unit, so 12.5 becomes "12.50万".
            tvPriceGuidance.setText(String.format("%.2f", carInfoBean.guidePrice) + "万");
            double price;
            // A stored verify_status of "2" selects innerPrice. Any other value, or a missing one
            // (default ""), selects garagePrice.
            if ("2".equals(LocalUtils.getString(mContext, "verify_status", ""))) {
                price = carInfoBean.innerPrice;
            } else {
                price = carInfoBean.garagePrice;
            }
            // Types 0 and 1 build the same line: the label in black and the chosen price in red.
            // Type 2 ignores verify_status and shows the range innerPrice~garagePrice, so 10 and
            // 12 give "10.00~12.00万".
            if (mCarType == 0) {
                mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">车库价：</font><font color=\"#FF0000\">" + String.format("%.2f", price) + "万</font>");
            } else if (1 == mCarType) {
                mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">车库价：</font><font color=\"#FF0000\">" + String.format("%.2f", price) + "万</font>");
            } else if (2 == mCarType) {
                mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">行情价：</font><font color=\"#FF0000\">" + String.format("%.2f", carInfoBean.innerPrice) + "~" + String.format("%.2f", carInfoBean.garagePrice) + "万</font>");
            }

            tvPriceMine.setText(mSpannedPriceMine);
            // No placeholder is set, only a fallback image for a failed load.
            Glide.with(mContext).load(carInfoBean.cover).error(R.mipmap.weixianshi).into(ivCarImg);
            // The listener is replaced on every bind so that a recycled view opens the car it now
            // shows, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(UIUtils.getString(R.string.intent_car_id), carInfoBean.id);
                    // The type travels as a string, so 2 is sent as "2".
                    bundle.putString(UIUtils.getString(R.string.intent_car_type), "" + mCarType);
                    IntentUtil.gotoActivity(mContext, CarDetailActivity.class, bundle);
                }
            });
        }
    }
}
