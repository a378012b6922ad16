/*
 * A full-width popup with three wheels for province, city and area, loaded as a chain. The
 * constructor loads provinces, then the first province's cities load, then the first city's areas,
 * and each province or city change reloads the level below. Every request is an AddressTask run by
 * RequestExecutor, whose onData is posted to the main thread with UIUtils.post, so the three lists
 * and the wheel adapters are replaced there. Replies whose province or city no longer matches the
 * current wheel selection are dropped, and confirm reads the three lists at the wheels' current
 * indexes.
 */
package cn.alrarex.app.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.bean.AddressInfoBean;
import cn.alrarex.app.biz.AddressSourceBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.wheelview.OnWheelChangedListener;
import cn.alrarex.app.wheelview.OnWheelClickedListener;
import cn.alrarex.app.wheelview.WheelAdapter;
import cn.alrarex.app.wheelview.WheelView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 省市区选择弹窗。省份在打开时加载，选中的省份变了再加载它的城市，城市变了再加载它的区县
 * （AddressSourceBiz）。"确定"把三个名字交给 OnAddressCListener（没有数据的一级给 ""）。
 */
public class ChangeAddressPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener, OnWheelClickedListener {

    /**
     * Used for the toasts shown from request callbacks.
     */
    private final Context mContext;
    @ViewInject(R.id.wv_address_province)
    private WheelView wvProvince;
    @ViewInject(R.id.wv_address_city)
    private WheelView wvCity;
    @ViewInject(R.id.wv_address_area)
    private WheelView wvArea;
    @ViewInject(R.id.tv_address_sure)
    private TextView btnSure;
    @ViewInject(R.id.tv_address_cancel)
    private TextView btnCancel;

    /**
     * Each load replaces these lists with new ones, and index i matches row i of that wheel's
     * adapter, which onChanged and confirm rely on.
     */
    private ArrayList<AddressInfoBean.Province> mProvinces = new ArrayList<>();
    private ArrayList<AddressInfoBean.City> mCities = new ArrayList<>();
    private ArrayList<AddressInfoBean.Areas> mAreas = new ArrayList<>();
    private OnAddressCListener onAddressCListener;

    public ChangeAddressPopwindow(Context context) {
        super(context);
        mContext = context;
        View view = View.inflate(context, R.layout.popwindow_change_address, null);
        ViewUtils.inject(this, view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set, here transparent, so that outside touches can dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // All three wheels share the same listeners, and onChanged tells them apart by identity.
        for (WheelView wheel : new WheelView[]{wvProvince, wvCity, wvArea}) {
            wheel.addChangingListener(this);
            wheel.addClickingListener(this);
        }
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Loading starts in the constructor, before any address listener can be set.
        loadProvinces();
    }

    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    public interface OnAddressCListener {
        void onClick(String province, String city, String area);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure && onAddressCListener != null) {
            // An empty list gives "" for that level; otherwise the wheel index picks the item, so
            // province index 2 returns mProvinces.get(2).province.
            String province = mProvinces.isEmpty() ? "" : mProvinces.get(wvProvince.getCurrentItem()).province;
            String city = mCities.isEmpty() ? "" : mCities.get(wvCity.getCurrentItem()).city;
            String area = mAreas.isEmpty() ? "" : mAreas.get(wvArea.getCurrentItem()).area;
            onAddressCListener.onClick(province, city, area);
        }
        // Both buttons dismiss the popup, and confirm without a listener only closes it.
        dismiss();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wvProvince) {
            // A province change reloads cities, which in turn reloads areas; a change on the area
            // wheel needs no request.
            loadCities(mProvinces.get(newValue).provinceId);
        } else if (wheel == wvCity) {
            loadAreas(mCities.get(newValue).cityId);
        }
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        // Tapping a row makes it the current item of that wheel.
        wheel.setCurrentItem(itemIndex);
    }

    private void loadProvinces() {
        RequestExecutor.addTask(new AddressTask() {
            @Override
            public ResponseBean sendRequest() {
                // This is called with null here and with a province id in loadCities; here only
                // provinceList of the reply is read.
                return AddressSourceBiz.getProvince(null);
            }

            @Override
            void onData(AddressInfoBean info) {
                // A missing list becomes empty, so the wheel shows no rows and confirm gives "".
                mProvinces = info.provinceList == null ? new ArrayList<AddressInfoBean.Province>() : info.provinceList;
                ArrayList<String> names = new ArrayList<>();
                for (AddressInfoBean.Province p : mProvinces) {
                    names.add(p.province);
                }
                wvProvince.setAdapter(new NameAdapter(names));
                if (!mProvinces.isEmpty()) {
                    // Cities for the first province load at once, so the city wheel fills without
                    // a scroll.
                    loadCities(mProvinces.get(0).provinceId);
                }
            }
        });
    }

    /** 只留下属于 provinceId 的城市；回来时省份已换掉的结果不用 */
    private void loadCities(final String provinceId) {
        RequestExecutor.addTask(new AddressTask() {
            @Override
            public ResponseBean sendRequest() {
                return AddressSourceBiz.getProvince(provinceId);
            }

            @Override
            void onData(AddressInfoBean info) {
                // This drops a stale reply: if the user scrolls from province 0 to 3 before
                // province 0's cities arrive, that reply no longer matches and is ignored.
                if (!provinceId.equals(mProvinces.get(wvProvince.getCurrentItem()).provinceId)) {
                    return;
                }
                mCities = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                if (info.cityList != null) {
                    for (AddressInfoBean.City c : info.cityList) {
                        // The reply may hold cities of other provinces, so only those whose
                        // provinceId matches are kept.
                        if (provinceId.equals(c.provinceId)) {
                            mCities.add(c);
                            names.add(c.city);
                        }
                    }
                }
                wvCity.setAdapter(new NameAdapter(names));
                // With no cities, mAreas and the area wheel are emptied too, so confirm cannot
                // return an area of the previous city.
                if (mCities.isEmpty()) {
                    mAreas = new ArrayList<>();
                    wvArea.setAdapter(new NameAdapter(new ArrayList<String>()));
                } else {
                    loadAreas(mCities.get(0).cityId);
                }
            }
        });
    }

    /** 只留下属于 cityId 的区县 */
    private void loadAreas(final String cityId) {
        RequestExecutor.addTask(new AddressTask() {
            @Override
            public ResponseBean sendRequest() {
                return AddressSourceBiz.getCity(cityId);
            }

            @Override
            void onData(AddressInfoBean info) {
                // An empty mCities means a later city load found nothing, so any area reply is
                // stale.
                if (mCities.isEmpty() || !cityId.equals(mCities.get(wvCity.getCurrentItem()).cityId)) {
                    return;
                }
                mAreas = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                if (info.areasList != null) {
                    for (AddressInfoBean.Areas a : info.areasList) {
                        // As with cities, only areas whose cityId matches the requested city are
                        // kept.
                        if (cityId.equals(a.cityId)) {
                            mAreas.add(a);
                            names.add(a.area);
                        }
                    }
                }
                wvArea.setAdapter(new NameAdapter(names));
            }
        });
    }

    /**
     * 在线程池里请求并解析，onData 在主线程运行。
     */
    private abstract class AddressTask extends RequestTask {
        abstract void onData(AddressInfoBean info);

        @Override
        public void onSuccess(ResponseBean responseBean) {
            final AddressInfoBean info;
            try {
                // A parse error shows a toast and skips onData, which leaves the wheels as they
                // were.
                info = new Gson().fromJson(responseBean.getData(), AddressInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, UIUtils.getString(R.string.error_net_data_format));
                return;
            }
            // Gson returns null for null or empty data, and such a reply is ignored without a
            // message.
            if (info != null) {
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(info);
                    }
                });
            }
        }

        @Override
        public void onFail(ResponseBean responseBean) {
            // A failure only shows a toast; the wheels keep their earlier data.
            ToastUtil.showToast(mContext, responseBean.getMsg());
        }
    }

    private static class NameAdapter implements WheelAdapter {
        /**
         * The adapter keeps the given list itself, and each load builds a new list, so a list
         * shown in a wheel is not changed afterwards.
         */
        private final ArrayList<String> mNames;

        NameAdapter(ArrayList<String> names) {
            mNames = names;
        }

        @Override
        public int getItemsCount() {
            return mNames.size();
        }

        @Override
        public String getItem(int index) {
            return mNames.get(index);
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }
    }
}
