/*
 * Shows the car market list in one ListView with pull-to-refresh. onStartLoadData fetches the
 * first load from CarMarketSourceBiz and stores the market list that initView hands to
 * CarMarketListAdapter. Later refreshes go through initData, which queues the same request on
 * RequestExecutor and pushes the new list to the adapter while LoadingDialog covers the wait.
 */
package cn.alrarex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.adapter.CarMarketListAdapter;
import cn.alrarex.app.base.baseFragment.BaseFragment;
import cn.alrarex.app.base.baseFragment.LoadingUI;
import cn.alrarex.app.bean.CarListMarket;
import cn.alrarex.app.biz.CarMarketSourceBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.listener.OnAbsScrollListener;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 车市场Fragment
 */
public class MarketFragment extends BaseFragment {
    @ViewInject(R.id.srl_market_source)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.rv_market)
    private ListView mRvMarket;

    /**
     * Created on the first build of the view and reused after that.
     */
    private CarMarketListAdapter carMarketListAdapter;

    private LoadingDialog mLoadingDialog;

    private ArrayList<CarListMarket.CarMarket> mDataMarket;


    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        MarketFragment fragment = new MarketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns EMPTY when there is no reply, SUCCESS when code 1 parses into a market list, and
     * ERROR with a toast on a parse failure or any other code.
     */
    @Override
    protected LoadingUI.ResultState onStartLoadData() {
        ResponseBean<CarListMarket> responseBean = CarMarketSourceBiz.getCarSource();
        LoadingUI.ResultState state = LoadingUI.ResultState.EMPTY;
        if (responseBean == null) {
            state = LoadingUI.ResultState.EMPTY;
        } else if (1 == responseBean.getCode()) {
            try {
                Gson gson = new Gson();
                CarListMarket carListMarket = gson.fromJson(responseBean.getData(), CarListMarket.class);
                // Kept in a field so that initView can build the adapter from it.
                mDataMarket = carListMarket.carMarketList;
                state = LoadingUI.ResultState.SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                state = LoadingUI.ResultState.ERROR;
            }
        } else {
            // Code -9 also broadcasts login_repeat and opens LoginActivity with the clear-uid
            // extra; the application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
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

        return state;
    }

    @Override
    protected View onInitSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.fragment_market_source, null);
        // Fills the @ViewInject fields; initView uses them, so this must come first.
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
                // The swipe spinner is hidden at once, and LoadingDialog shows the reload instead.
                mSwipeRefreshLayout.setRefreshing(false);
                initData(true);
            }
        });

        // The adapter is created and attached only when none exists yet; otherwise it is told that
        // its data changed.
        if (carMarketListAdapter == null) {
            carMarketListAdapter = new CarMarketListAdapter(mActivity, mDataMarket);
            mRvMarket.setAdapter(carMarketListAdapter);
        } else {
            carMarketListAdapter.notifyDataSetChanged();
        }

        mRvMarket.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean firstItem) {
                // Refresh is enabled only while the list sits at its first item, so a pull
                // mid-list does not trigger it.
                mSwipeRefreshLayout.setEnabled(firstItem);
            }
        });
    }

    /**
     * Reloads the market list in the background with LoadingDialog shown; the dialog closes in
     * both callbacks through UIUtils.post.
     */
    private void initData(final boolean refresh) {
        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return CarMarketSourceBiz.getCarSource();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null) {
                    try {
                        Gson gson = new Gson();
                        CarListMarket carListMarket = gson.fromJson(responseBean.getData(), CarListMarket.class);
                        mDataMarket = carListMarket.carMarketList;
                        // The new list replaces the adapter's data; if parsing throws first, the
                        // old list stays and a toast is shown.
                        carMarketListAdapter.notifyData(mDataMarket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    }
                }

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
}
