/*
 * Shows the home screen as one RecyclerView fed by HomeAdapter, with banner, car and headline
 * lists that come from a single home-data request. onStartLoadData fetches the first load with the
 * uid and key held by the hosting BaseActivity and stores the lists that initView gives to the
 * adapter. Pull-to-refresh goes through initData instead, which reads uid and salt from
 * LocalUtils, queues the request on RequestExecutor and pushes all three lists to the adapter
 * together.
 */
package cn.alrarex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.adapter.HomeAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.base.baseFragment.BaseFragment;
import cn.alrarex.app.base.baseFragment.LoadingUI;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.HomeBean;
import cn.alrarex.app.biz.HomeBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.srl_home)              private SwipeRefreshLayout  mSrlHome;
    @ViewInject(R.id.rv_home)               private RecyclerView        mRvHome;

    /**
     * Built once in initView; every refresh hands it all three lists at once.
     */
    private HomeAdapter                     mAdapter;

    // data
    private ArrayList<HomeBean.Banner>      mDataBanner;
    private ArrayList<CarInfoBean>    mDataCarInfo;
    private ArrayList<HomeBean.News>        mDataNewsInfo;

    private LoadingDialog                   mLoadingDialog;

    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the reply to a LoadingUI state: no reply stays EMPTY, code 1 with a parsable body gives
     * SUCCESS, and a parse failure or any other code gives ERROR with a toast. mActivity must be a
     * BaseActivity, or the cast throws.
     */
    @Override
    protected LoadingUI.ResultState onStartLoadData() {
        String uid = ((BaseActivity)mActivity).mUid;
        String key = ((BaseActivity)mActivity).mKey;

        ResponseBean responseBean = HomeBiz.getHomeData(uid, key);
        LoadingUI.ResultState state = LoadingUI.ResultState.EMPTY;

        if (responseBean != null) {
            if (1 == responseBean.getCode()) {
                try {
                    Gson gson = new Gson();
                    HomeBean homeBean = gson.fromJson(responseBean.getData(), HomeBean.class);

                    // The three lists are kept in fields so that initView can pass them to
                    // HomeAdapter.
                    mDataBanner = homeBean.bannerList;
                    mDataCarInfo = homeBean.carInfoList;
                    mDataNewsInfo = homeBean.headlineList;

                    state = LoadingUI.ResultState.SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    state = LoadingUI.ResultState.ERROR;
                }
            } else {
                // Code -9 also broadcasts login_repeat and starts LoginActivity with the clear-uid
                // extra; because the application context starts it, FLAG_ACTIVITY_NEW_TASK is
                // required.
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
        View view = View.inflate(mActivity, R.layout.fragment_home, null);
        // Fills the @ViewInject fields, which initView needs, so this must run first.
        ViewUtils.inject(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mLoadingDialog = new LoadingDialog(mActivity);

        mSrlHome.setColorSchemeResources(R.color.global_color);
        mSrlHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, and LoadingDialog shows progress for the
                // reload instead.
                mSrlHome.setRefreshing(false);
                initData();
            }
        });

        // A vertical, non-reversed layout, so sections appear top to bottom in adapter order.
        mRvHome.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new HomeAdapter(mActivity, mDataBanner, mDataCarInfo, mDataNewsInfo);
        mRvHome.setAdapter(mAdapter);
    }

    private void initData() {
        // Credentials are read here, before the task is queued, and captured as finals; each one
        // falls back to the default passed here.
        final String uid = LocalUtils.getString(mActivity, "uid", "");
        final String key = LocalUtils.getString(mActivity, "salt", "");

        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return HomeBiz.getHomeData(uid, key);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null) {
                    try {
                        Gson gson = new Gson();
                        HomeBean homeBean = gson.fromJson(responseBean.getData(), HomeBean.class);

                        mDataBanner = homeBean.bannerList;
                        mDataCarInfo = homeBean.carInfoList;
                        mDataNewsInfo = homeBean.headlineList;

                        // All three lists go to the adapter in one call, so the sections are
                        // refreshed together.
                        mAdapter.notifyData(mDataBanner, mDataCarInfo, mDataNewsInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    }
                }

                // The dialog is dismissed in both outcomes through UIUtils.post, including after a
                // parse failure.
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
