/*
 * Shows a shop's cars in two lists side by side: brands on one side and cars on the other,
 * filtered by the selected tab and brand. init injects the views, builds the title bar, tabs,
 * adapters and listeners in initView, then loads data with initData(true). initData queues a
 * request on RequestExecutor with carStatus[tabSelect] and brandId, parses the reply into
 * CarSourceBean with Gson, and pushes the car list into its adapter, plus the brand list when
 * asked. onStart queues the same fetch again and sends the user to LoginActivity on code -9. The
 * fields tabSelect, brandId and the two data lists are shared by all of these paths.
 */
package cn.alrarex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.adapter.CarBrandListAdapter;
import cn.alrarex.app.adapter.ShopCarSourceListAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.listener.OnAbsScrollListener;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;
import cn.alrarex.app.view.RightDialog;
import cn.alrarex.app.view.TitleView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ShopManageActivity extends BaseActivity {
    /**
     * Created in initView, so initData must not run before initView. It is shown by initData and
     * dismissed by both of its callbacks.
     */
    private LoadingDialog mLoadingDialog;
    @ViewInject(R.id.srl_shop_car_source)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.rv_shop_source_brand)
    private ListView mRvSourceBrand;
    @ViewInject(R.id.rv_shop_source_content)
    private ListView mRvSourceContent;
    @ViewInject(R.id.shop_tab_source)
    private TabLayout mTabLayout;
    private ArrayList<TabLayout.Tab> mTabs;
    /**
     * Paired with carStatus by index. Tab i gets tag i, and carStatus[i] is sent to the server, so
     * the two arrays must keep the same length.
     */
    private String[] tabs = {"未上架车辆", "已上架车辆"};
    private String[] carStatus = {"0", "1"};
    /**
     * Sent with every request. It is reset to "" on pull-to-refresh and on tab change, and set to
     * a brand's id when a brand is picked.
     */
    private String brandId = "";
    /**
     * Index into carStatus. It starts at 0 to match the first tab that initView adds.
     */
    private int tabSelect = 0;
    @ViewInject(R.id.shop_title_name)
    private TitleView titleTv;
    /**
     * Replaced whole by each reply. After onStart it can be null when the reply parses to null.
     */
    private ArrayList<CarInfoBean> mDataCarSource;
    /**
     * Brand adapter positions index into this list in onItemSelect, so it must hold what the brand
     * list shows.
     */
    private ArrayList<CarSourceBean.CarBrand> mDataCarBrand;
    private CarBrandListAdapter mAdapterCarBrand;
    private ShopCarSourceListAdapter mAdapterCarContent;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Fills the @ViewInject fields. initView uses them, so this must come first.
        ViewUtils.inject(this);
        initView();
        initData(true);
    }

    @Override
    protected void onStart() {
        // Reloaded on every start on the request pool, as initData does; the adapters get the new
        // lists.
        RequestExecutor.addTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the request pool and reads whatever tabSelect and brandId hold at that
                // moment.
                ResponseBean carSource = ShopManageBiz.getShopCarSource(carStatus[tabSelect], brandId);
                if (carSource != null) {
                    // Only code 1 is parsed. Code -9 forces a new login, and any other code or a
                    // null reply is dropped without notice.
                    if (1 == carSource.getCode()) {
                        try {
                            CarSourceBean carSourceBean = new Gson().fromJson(carSource.getData(), CarSourceBean.class);
                            if (carSourceBean == null) {
                                mDataCarBrand = null;
                                mDataCarSource = null;
                            } else {
                                mDataCarBrand = carSourceBean.carBrandList;
                                mDataCarSource = carSourceBean.carInfoList;
                            }
                            mAdapterCarBrand.notifyData(mDataCarBrand);
                            mAdapterCarContent.notifyData(mDataCarSource);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ShopManageActivity.this, getString(R.string.error_net_data_format));
                        }
                    } else if (-9 == carSource.getCode()) {
                        // The broadcast goes out first. Then LoginActivity is opened with the
                        // clear-uid extra set to true; FLAG_ACTIVITY_NEW_TASK is needed because it
                        // is started from the application context.
                        MyApplication.getContext().sendBroadcast(new Intent("login_repeat"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(getString(R.string.intent_clear_uid), true);
                        Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                }
            }
        });
        super.onStart();

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_manage;
    }


    private void initView() {
        titleTv.setRightStatus(false);
        titleTv.setRightImg(TitleView.TITLE_RIGHT_IMG_SHOP);
        titleTv.setTitle("微店管理");
        titleTv.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(TextView tvRight, ImageView ivRight) {
                // Falls back to "" when no uid is stored.
                String uid = LocalUtils.getString(MyApplication.getContext(), "uid", "");
                RightDialog rightDialog = new RightDialog(ShopManageActivity.this, uid);
                rightDialog.show();

            }

            @Override
            public void onLeftClick(View view, Activity activity) {
                Bundle bundle = new Bundle();
                // The same activitySource extra is used by ShopWaitAnditActivity and TestActivity
                // when they go to HostActivity.
                bundle.putString("activitySource", "shopWaitAndit");
                IntentUtil.gotoActivity(ShopManageActivity.this, HostActivity.class, bundle);

            }

        });


        mLoadingDialog = new LoadingDialog(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the loading dialog shown by initData marks
                // the load instead.
                mSwipeRefreshLayout.setRefreshing(false);
                // A refresh clears the brand filter, reloads the brands too (true) and clears the
                // brand highlight.
                brandId = "";
                initData(true);
                mAdapterCarBrand.setCurrentSelect(-1);

            }
        });


        mTabs = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // The tag holds the tab's index, which onTabSelected parses back. For example, the
            // second tab's tag 1 gives tabSelect 1 and status "1".
            TabLayout.Tab tab = mTabLayout.newTab().setText(tabs[i]).setTag(i);
            mTabs.add(tab);
            mTabLayout.addTab(tab);
        }
        //tab的切换监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                tabSelect = Integer.parseInt(tab.getTag().toString());
                // Both calls get the index. setStatus gets it as a string, which matches carStatus
                // only because carStatus[i] equals String.valueOf(i).
                mAdapterCarContent.setCarType(tabSelect);
                mAdapterCarContent.setStatus(tabSelect + "");

                //tab切换的时候把选中的车品牌取消
                mAdapterCarBrand.setCurrentSelect(-1);
                brandId = "";
                // The tab changed, so the brand list is reloaded as well.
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


        //车品牌
        if (mAdapterCarBrand == null) {

            // The list may still be null here; initData or onStart fills it later through
            // notifyData.
            mAdapterCarBrand = new CarBrandListAdapter(this, mDataCarBrand);
            mRvSourceBrand.setAdapter(mAdapterCarBrand);
        } else {

            mAdapterCarBrand.notifyDataSetChanged();
        }

        mAdapterCarBrand.setOnIteSelectListener(new CarBrandListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Negative positions are ignored, so only a real brand row starts a filtered load.
                if (position >= 0) {
                    brandId = mDataCarBrand.get(position).id;
                    // false keeps the current brand list, so the selected position still maps to
                    // the same entry in mDataCarBrand.
                    initData(false);
                }
            }
        });
        // Scrolling the brand list always turns pull-to-refresh off. The car list turns it back on
        // only when its first item is at the top, so a refresh can start only from the top of the
        // car list.
        mRvSourceBrand.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean isFirst) {
                mSwipeRefreshLayout.setEnabled(false);
            }
        });


        //车辆内容
        if (mAdapterCarContent == null) {
            mAdapterCarContent = new ShopCarSourceListAdapter(this, mDataCarSource);
            mRvSourceContent.setAdapter(mAdapterCarContent);
        } else {
            mAdapterCarContent.notifyDataSetChanged();
        }
        mRvSourceContent.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean isFirst) {
                mSwipeRefreshLayout.setEnabled(isFirst);
            }
        });
    }


    public void initData(final boolean refreshBrands) {

        mLoadingDialog.show();

        // The request runs in sendRequest; onSuccess and onFail handle the reply, and each of them
        // dismisses the dialog.
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // The adapter status is set before the request, and again after the reply.
                mAdapterCarContent.setStatus(carStatus[tabSelect]);
                return ShopManageBiz.getShopCarSource(carStatus[tabSelect], brandId);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if (bean != null) {
                    try {
                        CarSourceBean carSourceBean = new Gson().fromJson(bean.getData(), CarSourceBean.class);
                        // A null parse result becomes an empty list here, unlike onStart, which
                        // stores null.
                        if (carSourceBean == null) {
                            mDataCarSource = new ArrayList<>();
                        } else {
                            mDataCarSource = carSourceBean.carInfoList;
                        }

                        mAdapterCarContent.setStatus(carStatus[tabSelect]);
                        mAdapterCarContent.notifyData(mDataCarSource);
                        // With false, the brand list and its positions stay as they are. The
                        // brand-selection path relies on this.
                        if (refreshBrands) {
                            if (carSourceBean == null) {
                                mDataCarBrand = new ArrayList<>();
                            } else {
                                mDataCarBrand = carSourceBean.carBrandList;
                            }

                            mAdapterCarBrand.notifyData(mDataCarBrand);
                        }
                    } catch (Exception e) {
                        // Parse errors are reported; the dialog below is still dismissed.
                        e.printStackTrace();
                        ToastUtil.showToast(ShopManageActivity.this, getString(R.string.error_net_data_format));
                    }
                }
                // Posted to the UI thread. It also runs when bean is null.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });

            }

            @Override
            public void onFail(ResponseBean bean) {
                // The server message is shown first, then the dialog is dismissed the same way as
                // in onSuccess.
                ToastUtil.showToast(ShopManageActivity.this, bean.getMsg());

                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });

            }
        });
    }
}
