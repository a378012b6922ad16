/*
 * Shows car brand logos in a RecyclerView and tracks one selected row, which gets a gray
 * background while the others stay white. The adapter keeps its own list of brands, and notifyData
 * swaps that list on the main thread. A tap on a row goes from the holder, through its adapter
 * reference, to setCurrentSelect. That method redraws the old and new rows and then tells the
 * registered listener.
 */
package cn.alrarex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alrarex.app.R;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class CarBrandAdapter extends RecyclerView.Adapter<CarBrandAdapter.CarBrandViewHolder> {

    private ArrayList<CarSourceBean.CarBrand> mData;
    private final Context mContext;
    /**
     * -1 means nothing is selected, so no bound position matches and every row starts white until
     * the first tap.
     */
    private int mCurrentSelect = -1;
    private OnItemSelectListener mOnItemSelectListener;

    public CarBrandAdapter(Context context, ArrayList<CarSourceBean.CarBrand> carBrands) {
        this.mContext = context;
        // In the constructor mData is still null, so a new list is always created. Only the brand
        // references are copied in, so later changes to the caller's list do not show here.
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (carBrands != null) {
            mData.addAll(carBrands);
        }
    }

    public void notifyData(final ArrayList<CarSourceBean.CarBrand> carBrands) {
        // The list is replaced (emptied for null) and refreshed together, posted to the main
        // thread, so the refresh sees the new data.
        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                if (mData == null) {
                    mData = new ArrayList<>();
                } else {
                    mData.clear();
                }
                if (carBrands != null) {
                    mData.addAll(carBrands);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public CarBrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_car_brand, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CarBrandViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(CarBrandViewHolder holder, int position) {
        holder.setData(mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Picking the current position again does nothing, so the listener is not called a second
     * time. Otherwise both rows are redrawn: moving from 2 to 5 calls notifyItemChanged(2) and
     * then notifyItemChanged(5), and each rebind compares against the new mCurrentSelect.
     */
    public void setCurrentSelect(int currentSelect) {
        if (mCurrentSelect != currentSelect) {
            notifyItemChanged(mCurrentSelect);
            mCurrentSelect = currentSelect;
            notifyItemChanged(mCurrentSelect);
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelect(mCurrentSelect);
            }
        }
    }

    public void setOnIteSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    class CarBrandViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_car_brand)
        LinearLayout llCarBrand;
        @ViewInject(R.id.iv_car_brand)
        ImageView ivCarBrand;
        /**
         * The holder keeps the adapter so its click handler can route the selection back to
         * setCurrentSelect.
         */
        CarBrandAdapter mAdapter;

        CarBrandViewHolder(View itemView, CarBrandAdapter adapter) {
            super(itemView);
            // Fills the @ViewInject fields and wires the @OnClick method from itemView; setData
            // relies on both views being set.
            ViewUtils.inject(this, itemView);
            mAdapter = adapter;
        }

        public void setData(CarSourceBean.CarBrand carBrand, final int position) {
            // The same image is used as placeholder while loading and as fallback when the logo
            // fails.
            Glide.with(mContext).load(carBrand.logo).error(R.mipmap.weixianshi).placeholder(R.mipmap.weixianshi).into(ivCarBrand);
            llCarBrand.setBackgroundColor(UIUtils.getColor(mCurrentSelect == position ? R.color.bg_gray_2 : R.color.bg_white_default));
        }

        @OnClick(R.id.ll_car_brand)
        void onClick(View view) {
            // getAdapterPosition gives the row's current position even if it moved after it was
            // bound.
            mAdapter.setCurrentSelect(getAdapterPosition());
        }
    }


    /**
     * Called after the highlight has been updated, with the newly selected position.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int pos);
    }

}
