/*
 * Shows car sources under two tabs, each tied to a car type, with a brand list beside a car list
 * that a brand tap can filter. The first load runs through onStartLoadData, which stores the brand
 * and car lists that initView then hands to the two adapters. After that, pull-to-refresh, tab
 * changes and brand taps all go through initData, which queues a request on RequestExecutor and
 * updates the adapters. tabSelect and brandId are shared state read by every request, so callers
 * set them before calling initData. Broadcasts "sale" and "lease" switch the tab from outside.
 */
package cn.alrarex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.adapter.CarBrandListAdapter;
import cn.alrarex.app.adapter.CarSourceListAdapter;
import cn.alrarex.app.base.baseFragment.BaseFragment;
import cn.alrarex.app.base.baseFragment.LoadingUI;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.CarSourceBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.listener.OnAbsScrollListener;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 车源Fragment
 */
public class CarSourceFragment extends BaseFragment {
    @ViewInject(R.id.tab_source)                        private TabLayout             mTabLayout;
    @ViewInject(R.id.rv_source_brand)                   private ListView              mRvSourceBrand;
    @ViewInject(R.id.rv_source_content)                 private ListView              mRvSourceContent;
    @ViewInject(R.id.srl_car_source)                    private SwipeRefreshLayout    mSwipeRefreshLayout;

    /**
     * Tab labels, index-aligned with carTypes: tab i sends carTypes[i] as the car type of its
     * requests.
     */
    private String[]                                    tabs = {"秒好车", "批好车"};
    /**
     * Car type sent with each request, picked by tabSelect; index 0 belongs to the first tab.
     */
    private String[]                                    carTypes = {"RETAILSALE", "WHOLESALE"};
    /**
     * Brand filter sent with each request; a brand tap sets it, and a refresh or tab change puts
     * it back to this starting value.
     */
    private String                                      brandId = "";
    private ArrayList<CarSourceBean.CarBrand>           mDataCarBrand;
    private ArrayList<CarInfoBean>                      mDataCarSource;

    private CarBrandListAdapter                         mAdapterCarBrand;
    private CarSourceListAdapter                        mAdapterCarContent;
    /**
     * Tabs in creation order, so onReceive can select one by index.
     */
    private ArrayList<TabLayout.Tab>                    mTabs;

    /**
     * Index into tabs and carTypes for the selected tab; it is read when each request is built.
     */
    private int                                         tabSelect = 0;

    private LoadingDialog                               mLoadingDialog;

    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        CarSourceFragment fragment = new CarSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the first load from the current tab and brand and maps the reply to a LoadingUI
     * state: no reply stays EMPTY, code 1 parsed into both lists gives SUCCESS, and a parse
     * failure or any other code gives ERROR with a toast.
     */
    @Override
    protected LoadingUI.ResultState onStartLoadData() {
        ResponseBean responseBean = CarSourceBiz.getCarSource(carTypes[tabSelect], brandId);
        LoadingUI.ResultState state = LoadingUI.ResultState.EMPTY;
        if (responseBean != null) {
            if (1 == responseBean.getCode()) {
                try {
                    Gson gson = new Gson();
                    CarSourceBean carSourceBean = gson.fromJson(responseBean.getData(), CarSourceBean.class);
                    // Both lists are kept in fields so that initView can later pass them to the
                    // adapters.
                    mDataCarBrand = carSourceBean.carBrandList;
                    mDataCarSource = carSourceBean.carInfoList;
                    state = LoadingUI.ResultState.SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    state = LoadingUI.ResultState.ERROR;
                }
            } else {
                // Code -9 also broadcasts login_repeat and opens LoginActivity with the clear-uid
                // extra; FLAG_ACTIVITY_NEW_TASK is required because the application context, not
                // an activity, starts it.
                if (-9 == responseBean.getCode()) {
                    MyApplication.getContext().sendBroadcast(new Intent("login_repeat"));

                    Bundle bundle = new Bundle();
                    bundle.putBoolean(getString(R.string.intent_clear_uid), true);

                    Intent it = new Intent(MyApplication.getContext(), LoginActivity.class);
                    it.putExtras(bundle);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(it);
                }
                ToastUtil.showToast(mActivity, responseBean.getMsg());
                state = LoadingUI.ResultState.ERROR;
            }
        }

        return state;
    }

    @Override
    protected View onInitSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.fragment_car_source, null);
        // Fills the @ViewInject fields from this view; initView uses them, so this must run first.
        ViewUtils.inject(this, view);

        initView();

        return view;
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(mActivity);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because the LoadingDialog shown by initData
                // marks the reload. brandId is cleared before initData because the queued request
                // reads it, and true reloads the brand list as well; the brand highlight is then
                // reset to -1.
                mSwipeRefreshLayout.setRefreshing(false);
                brandId = "";
                initData(true);
                mAdapterCarBrand.setCurrentSelect(-1);
            }
        });

        /** mTabLayout **/
        mTabs = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // Each tab's tag is its index, which onTabSelected parses back: the second tab has tag
            // 1, so tabSelect becomes 1 and requests send WHOLESALE.
            TabLayout.Tab tab = mTabLayout.newTab().setText(tabs[i]).setTag(i);
            mTabs.add(tab);
            mTabLayout.addTab(tab);
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelect = Integer.parseInt(tab.getTag().toString());
                // A tab switch tells the car adapter the new type, drops the brand highlight and
                // filter, and reloads both lists for that type.
                mAdapterCarContent.setCarType(tabSelect);
                mAdapterCarBrand.setCurrentSelect(-1);
                brandId = "";
                initData(true);
                LogUtils.out("onTabSelected ==" + tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.out("onTabUnselected ==" + tab.getTag());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.out("onTabReselected ==" + tab.getTag());
            }
        });

        /** mRvSourceBrand **/
        if (mAdapterCarBrand == null) {
            // On the first build the brand adapter is created from the loaded list; on a later
            // build of the view the existing adapter is kept and given the current list.
            mAdapterCarBrand = new CarBrandListAdapter(mActivity, mDataCarBrand);
        } else {
            mAdapterCarBrand.notifyData(mDataCarBrand);
        }
        mRvSourceBrand.setAdapter(mAdapterCarBrand);

        mAdapterCarBrand.setOnIteSelectListener(new CarBrandListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Negative positions, such as the -1 used to clear the highlight, are ignored. A
                // brand tap filters only the car list: false keeps the brand list as it is, so the
                // tapped row stays in place.
                if (position >= 0) {
                    brandId = mDataCarBrand.get(position).id;
                    initData(false);
                }
            }
        });

        mRvSourceBrand.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean firstItem) {
                // Any scroll of the brand list disables pull-to-refresh, whatever firstItem says;
                // only the car list reaching its first item enables it again.
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        /** mRvSourceContent **/
        if (mAdapterCarContent == null) {
            mAdapterCarContent = new CarSourceListAdapter(mActivity, mDataCarSource);
        } else {
            mAdapterCarContent.notifyData(mDataCarSource);
        }
        mRvSourceContent.setAdapter(mAdapterCarContent);

        mRvSourceContent.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean firstItem) {
                // Pull-to-refresh is allowed only while the car list sits at its first item, so a
                // downward swipe mid-list is not taken as a refresh.
                mSwipeRefreshLayout.setEnabled(firstItem);
            }
        });
    }

    /**
     * Reloads in the background for the current tab and brand, and shows LoadingDialog until a
     * callback arrives. The car list is always replaced, and refreshBrand decides whether the
     * brand list is replaced too.
     */
    private void initData(final boolean refreshBrand) {
        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // tabSelect and brandId are read when the task runs, not when it is queued.
                return CarSourceBiz.getCarSource(carTypes[tabSelect], brandId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null) {
                    try {
                        Gson gson = new Gson();
                        CarSourceBean carSourceBean = gson.fromJson(responseBean.getData(), CarSourceBean.class);
                        mDataCarSource = carSourceBean.carInfoList;
                        mAdapterCarContent.notifyData(mDataCarSource);

                        // Only a refresh or a tab change passes true; a brand tap leaves the brand
                        // list and its highlight untouched.
                        if (refreshBrand) {
                            mDataCarBrand = carSourceBean.carBrandList;
                            mAdapterCarBrand.notifyData(mDataCarBrand);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    }
                }

                // The dialog is dismissed in both callbacks through UIUtils.post, including after
                // a parse failure.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtil.showToast(mActivity, responseBean.getMsg());

                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void setFilterActions() {
        // super runs first so that the inherited filter keeps its own actions before these three
        // are added.
        super.setFilterActions();
        // The filter registers "sale", "source" and "lease". onReceive acts on "sale" and on
        // "lease"; "source" keeps the tab shown.
        filter.addAction("sale");
        filter.addAction("source");
        filter.addAction("lease");
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if ("sale".equals(intent.getAction())) {
            // If the tab is already selected, select() goes to onTabReselected, which only logs,
            // so nothing reloads. Otherwise onTabSelected reloads for that tab.
            mTabs.get(0).select();
        } else if ("lease".equals(intent.getAction())) {
            mTabs.get(1).select();
        }
    }

    /**
     * Uses reflection to read TabLayout's private mTabStrip field and reach the layout holding the
     * tab views. Each child gets zero padding and width 0 with weight 1, so all tabs share the
     * strip equally. On API 17 and up, where setMarginStart and setMarginEnd exist, each child
     * also gets 18dp start and end margins.
     */
    private void setUpIndicatorWidth() {
        Class<?> tabLayoutClass = mTabLayout.getClass();
        Field tabStrip         = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            LinearLayout layout = null;
            if (tabStrip != null) {
                layout = (LinearLayout) tabStrip.get(mTabLayout);
            }

            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);

                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.setMarginStart(UIUtils.dp2px(18));
                    params.setMarginEnd(UIUtils.dp2px(18));
                }
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
