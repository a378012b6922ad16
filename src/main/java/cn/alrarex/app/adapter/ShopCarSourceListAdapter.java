/*
 * Feeds a list view with the cars of a shop, or with one placeholder row when there is no car
 * data. getCount reports one row for a null or empty list, and getView then inflates the empty
 * layout instead of a car row. For each car row, a holder fills in the name, the struck-through
 * guide price, the viewer's own price and the cover image. It also sets a button that puts the car
 * on or takes it off the shelf, chosen by the status string from setStatus. Button clicks call
 * ShopManageBiz and then ask the hosting ShopManageActivity to reload, so mContext must be that
 * activity. notifyData swaps the list on the main thread and refreshes the view.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.StrictMode;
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
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.ShopManageActivity;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ShopCarSourceListAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own list of rows. It is null only after notifyData(null), and getCount
     * and getView treat null and empty alike.
     */
    private ArrayList<CarInfoBean> mData;
    private final Context mContext;
    private final int NORMAL_ITEM = 0;
    private final int EMPTY_ITEM = 1;
    /**
     * Sent to the detail screen as a string when a row is clicked, e.g. 3 becomes "3".
     */
    private int mCarType = 0;
    /**
     * "0" gives every row a put-on-shelf button, and any other value gives a take-off-shelf
     * button.
     */
    private String status = "0";

    /**
     * mData is still null when the constructor runs, so a new list is always made here. The list
     * gets the caller's elements, not the caller's list object.
     */
    public ShopCarSourceListAdapter(Context context, ArrayList<CarInfoBean> data) {
        mContext = context;
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (data != null) mData.addAll(data);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCarType(int carType) {
        mCarType = carType;
    }

    @Override
    public int getCount() {
        // Example: a null or empty list gives 1, so the list shows the placeholder row, while 3
        // cars give 3.
        return mData != null && mData.size() != 0 ? mData.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // For an empty list, the placeholder's position 0 has no element behind it, so
        // mData.get(0) throws IndexOutOfBoundsException.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The placeholder view is inflated fresh each time, because convertView may be a recycled
        // car row.
        if (mData == null || mData.size() == 0) {
            convertView = View.inflate(mContext, R.layout.shop_item_empty, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return convertView;
        }
        
        CarSourceHolder holder;
        // A recycled row reuses the holder stored in its tag, so the row's views are not looked up
        // again.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_shop_car_source, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CarSourceHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = ((CarSourceHolder) convertView.getTag());
        }
        // A recycled placeholder view has no tag, so getTag returns null here. In that case a real
        // car row must be inflated in its place.
        if (holder == null) {
            convertView = View.inflate(mContext, R.layout.item_shop_car_source, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CarSourceHolder(convertView);
            convertView.setTag(holder);
        }
        // Guards against positions beyond the list if the data shrinks before the view asks again.
        if (mData.size()>position){
            holder.setData(mData.get(position),status);
        }

        return convertView;
    }

    private class CarSourceHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_car_name)
        private TextView tvCarName;

        @ViewInject(R.id.tv_price_guidance)
        private TextView tvPriceGuidance;
        @ViewInject(R.id.tv_price_mine)
        private TextView tvPriceMine;

        @ViewInject(R.id.iv_car)
        private ImageView ivCarImg;

        @ViewInject(R.id.iv_shop_manage)
        private ImageView ivShopManageImg;
        private Spanned mSpannedPriceMine;

        CarSourceHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }

        /**
         * Rebinds every view and listener on each call, so a recycled row carries nothing over
         * from the car it showed before.
         */
        public void setData(final CarInfoBean carInfoBean,String status) {
            // Both branches first set a thread policy that detects disk and network access and
            // only logs what it finds.
            if("0".equals(status)){
                //设置允许所有线程在主线程操作数据
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()   //在Logcat 中打印违规异常信息
                        .build());
                ivShopManageImg.setImageResource(R.mipmap.shop_manage_up);
                // ShopClick keeps this car's id, so the put-on-shelf call targets the row that was
                // clicked.
                ShopClick shopClick = new ShopClick(carInfoBean.id);
                ivShopManageImg.setOnClickListener(shopClick);
            }else{
                //设置允许所有线程在主线程操作数据
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()   //在Logcat 中打印违规异常信息
                        .build());
                ivShopManageImg.setImageResource(R.mipmap.shop_manage_down);
                // Takes this car off the shelf, then has the activity reload its data with true.
                ivShopManageImg.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View arg0) {
                        ShopManageBiz.downShopCar(carInfoBean.id);
                        System.out.println("下下下架商品成功");
                        ((ShopManageActivity)mContext).initData(true);
                    }
                });

            }

            tvCarName.setText(carInfoBean.name);
            // This replaces all of the text's paint flags with strike-through alone.
            tvPriceGuidance.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The prices are doubles. For example 12.5 shows as "12.50万".
            tvPriceGuidance.setText(String.format("%.2f", carInfoBean.guidePrice) + "万");
            // A stored verify_status of "2" shows innerPrice; any other value, including a missing
            // one, shows garagePrice. Example: status "1" with garagePrice 8.3 gives "8.30万".
            double priceMine =
                            "2".equals(LocalUtils.getString(mContext, "verify_status", "")) ? carInfoBean.innerPrice : carInfoBean.garagePrice;
            // The label is drawn in black and the price in red.
            mSpannedPriceMine = Html.fromHtml("<font color=\"#000000\">车库价：</font><font color=\"#FF0000\">" + String.format("%.2f", priceMine) + "万</font>");
            tvPriceMine.setText(mSpannedPriceMine);

            // Loading into ivCarImg replaces the row's earlier load; weixianshi shows on error.
            Glide.with(mContext).load(carInfoBean.cover).error(R.mipmap.weixianshi)
                    .into(ivCarImg);
            // A click on the row opens CarDetailActivity with the car id, the car type and a
            // "shopDetail" marker.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(UIUtils.getString(R.string.intent_car_id), carInfoBean.id);
                    bundle.putString(UIUtils.getString(R.string.intent_car_type), mCarType + "");
                    bundle.putString("shopDetail", "shopDetail");
                    IntentUtil.gotoActivity(mContext, CarDetailActivity.class, bundle);
                }
            });

        }
    }

    /**
     * Null data sets mData to null, so the placeholder row shows. The list is replaced and
     * notifyDataSetChanged called together, posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<CarInfoBean> data) {
        if (data != null) {
            //需要放到主线程中执行
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mData == null) {
                        mData = new ArrayList<>();
                    } else {
                        mData.clear();
                    }
                    mData.addAll(data);
                    ShopCarSourceListAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            //需要放到主线程中执行
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    mData = null;
                    ShopCarSourceListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
   
    /**
     * 点击上架
     */

     class ShopClick implements View.OnClickListener
    {
        private String id;
        public ShopClick(String id) {
            this.id =id;
        }
        public void onClick(View arg0)
        {
            ShopManageBiz.upShopCar(this.id);
            System.out.println("上上上架商品成功");
            ((ShopManageActivity)mContext).initData(true);


        }
    }
}
