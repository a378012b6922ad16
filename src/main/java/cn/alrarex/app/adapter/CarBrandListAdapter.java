/*
 * Adapter for a list of car brand logos in which at most one row is highlighted as selected.
 * getView recycles rows through CarBrandViewHolder, which loads the logo and sets the background
 * from mCurrentSelect. Tapping a logo calls setCurrentSelect, which redraws the list and reports
 * the new position to the listener given to setOnIteSelectListener. notifyData replaces the rows
 * on the main thread.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alrarex.app.R;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarBrandListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<CarSourceBean.CarBrand> mData;
    /**
     * -1 matches no position, so every row starts with the white background.
     */
    private int mCurrentSelect = -1;  //点击之后被选中的item position 默认无选中
    /**
     * The constructor copies brandBeans into its own list, so later changes to the caller's list
     * show only after notifyData. A null argument gives an empty list.
     */
    public CarBrandListAdapter(Context context, ArrayList<CarSourceBean.CarBrand> brandBeans) {
        mContext = context;
        if (mData == null){
            mData = new ArrayList<>();
        }else{
            mData.clear();
        }
        if (brandBeans != null){
            mData.addAll(brandBeans);
        }
    }

    public  void setCurrentSelect(int position) {
        // Selecting the position that is already selected does nothing: there is no redraw and no
        // listener call. Selecting 3 after 1 stores 3, repaints row 1 white and row 3 gray, then
        // calls onItemSelect(3).
        if (mCurrentSelect != position){
            mCurrentSelect = position;
            notifyDataSetChanged();
            if (mOnItemSelectListener != null){
                mOnItemSelectListener.onItemSelect(mCurrentSelect);
            }
        }
    }

    @Override
    public int getCount() {
        return mData != null? mData.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null? mData.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            CarBrandViewHolder holder;
            // A new row gets a holder stored as its tag, and a recycled row reuses that tag, so
            // each row view is inflated only once.
            if (convertView == null){
                convertView = View.inflate(mContext, R.layout.item_car_brand, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new CarBrandViewHolder(convertView,this);
                convertView.setTag(holder);
            }else{
                holder = (CarBrandViewHolder) convertView.getTag();
            }

            // With mData null or empty there is nothing to bind, and the row is returned as
            // inflated or as it was last bound.
            if (mData != null && mData.size() > 0){
                holder.setData(mData.get(position),position);
            }
            return convertView;

    }

    /**
     * The list is replaced and notifyDataSetChanged called together, posted to the main thread
     * through UIUtils.post. A null argument sets mData to null, so getCount returns 0.
     */
    public void notifyData(final ArrayList<CarSourceBean.CarBrand> brandBeans) {
        if (brandBeans != null){
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mData == null){
                        mData = new ArrayList<>();
                    }else{
                        mData.clear();
                    }
                    mData.addAll(brandBeans);
                    notifyDataSetChanged();
                }
            });
        }else{
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    mData = null;
                    notifyDataSetChanged();
                }
            });
        }
    }
    

    //品牌列表项的ViewHolder
    class CarBrandViewHolder extends RecyclerView.ViewHolder{


        @ViewInject(R.id.ll_car_brand)
        LinearLayout llCarBrand;
        @ViewInject(R.id.iv_car_brand)
        ImageView ivCarBrand;
        CarBrandListAdapter mAdapter;
        CarBrandViewHolder(View itemView, CarBrandListAdapter adapter) {
            super(itemView);
            ViewUtils.inject(this, itemView);
            mAdapter = adapter;
        }

        /**
         * This runs on every bind, so a recycled row's image, highlight and click position all
         * match its new position.
         */
        public void setData(CarSourceBean.CarBrand carBrand, final int position) {
            // Loading into the row's ImageView replaces its earlier load. weixianshi shows while
            // loading and on error.
            Glide.with(mContext).load(carBrand.logo).error(R.mipmap.weixianshi).placeholder(R.mipmap.weixianshi).into(ivCarBrand);
            // The inner holder reads the adapter's mCurrentSelect, so the selected row is
            // bg_gray_2 and every other row is bg_white_default.
            llCarBrand.setBackgroundColor(UIUtils.getColor(mCurrentSelect == position?R.color.bg_gray_2:R.color.bg_white_default));
            // Only the logo image reacts to taps, not the rest of the row.
            ivCarBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.setCurrentSelect(position);
                }
            });
        }
    }

    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Only one listener is held. A later call replaces it, and null stops the notifications.
     */
    public void setOnIteSelectListener(OnItemSelectListener onItemSelectListener){
        mOnItemSelectListener = onItemSelectListener;
    }
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
