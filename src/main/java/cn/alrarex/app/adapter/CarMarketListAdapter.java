package cn.alrarex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.bean.CarListMarket;
import cn.alrarex.app.utils.UIUtils;

import java.util.ArrayList;

/**
 * Market price list. A model title is shown on row 0 and then only where the model differs from
 * the row above.
 */
public class CarMarketListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<CarListMarket.CarMarket> mData;
    public CarMarketListAdapter(Context context, ArrayList<CarListMarket.CarMarket> carInfoBeans) {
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

    @Override
    public int getCount() {
        // Null or empty data still reports one row, which renders a blank item_car_market.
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
        View view;
        if (mData != null && mData.size() != 0) {
            // A new view is inflated for every row, and convertView is never reused.
            view = View.inflate(mContext, R.layout.item_car_market, null);
            TextView tv_market_title = (TextView) view.findViewById(R.id.tv_market_title);
            TextView tv_car_serie = (TextView) view.findViewById(R.id.tv_car_serie);
            TextView tv_guide_price = (TextView) view.findViewById(R.id.tv_guide_price);
            TextView tv_market_price = (TextView) view.findViewById(R.id.tv_market_price);
            CarListMarket.CarMarket carMarket = mData.get(position);
            // Row 0 always shows its title and carSerie.
            if(position==0){
                tv_market_title.setText(carMarket.carBrand+carMarket.carModel);
                tv_car_serie.setText(carMarket.carSerie);
                tv_guide_price.setText(carMarket.guidePrice+"万");
                tv_market_price.setText(carMarket.marketPrice+"万");
            }else {
                // A title shows where the model differs from the row above, whatever the order
                // getView is called in. Prices get a "万" suffix, for example 12.5 becomes
                // "12.5万".
                if (carMarket.carModel != null && !carMarket.carModel.equals(mData.get(position - 1).carModel)) {
                    tv_market_title.setVisibility(View.VISIBLE);
                }
                else{
                    tv_market_title.setVisibility(View.GONE);
                }
                tv_market_title.setText(carMarket.carBrand+carMarket.carModel);
                //没有标题时显示车系
                tv_car_serie.setText(carMarket.title==null?carMarket.carSerie:carMarket.title);
                tv_guide_price.setText(carMarket.guidePrice + "万");
                tv_market_price.setText(carMarket.marketPrice + "万");
            }
        }
        else {
            view = View.inflate(mContext, R.layout.item_car_market, null);
        }
        return view;
    }

    /**
     * A null argument is ignored and the old rows stay shown. The list's replacement and the
     * refresh are posted to the main thread through UIUtils.post.
     */
    public void notifyData(final ArrayList<CarListMarket.CarMarket> carInfoBeans) {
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

}
