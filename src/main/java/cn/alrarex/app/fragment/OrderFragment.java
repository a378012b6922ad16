/*
 * Shows orders in a list split into three status tabs (pending payment, in progress, completed),
 * fetched through OrderBiz.orderList with the selected tab index as the status. The first load
 * runs synchronously in onStartLoadData and returns a LoadingUI.ResultState to the base class.
 * onInitSuccessView builds the list from whatever mData holds. Later reloads come from a tab
 * switch, pull-to-refresh or a "refresh_order_list" broadcast; each goes through initData, which
 * queues an async request and pushes the new list into the same adapter.
 */
package cn.alrarex.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.adapter.OrderAdapter;
import cn.alrarex.app.base.baseFragment.BaseFragment;
import cn.alrarex.app.base.baseFragment.LoadingUI;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

// 订单的fragment

public class OrderFragment extends BaseFragment {

    /**
     * Filled by ViewUtils.inject in onInitSuccessView; these three views are null until then.
     */
    @ViewInject(R.id.tab_order)
    private TabLayout mTabLayout;
    @ViewInject(R.id.rv_order)
    private RecyclerView mRvOrder;
    @ViewInject(R.id.srl_order)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // 加载对话框
    private LoadingDialog mLoadingDialog;
    // TAB标签
    private String[] tabs = {"待付款", "进行中", "已完成"};
    // 适配器
    private OrderAdapter mAdapterOrder;

    // 数据
    private ArrayList<OrderBean.OrderDetail> mData;
    // 标签状态
    private int mStatus = 0;

    /**
     * A null response yields EMPTY. Code 1 parses the data's orderList into mData and yields
     * SUCCESS, or yields ERROR with a format toast if parsing throws. Any other code toasts the
     * server message and yields ERROR.
     */
    @Override
    protected LoadingUI.ResultState onStartLoadData() {
        ResponseBean responseBean = OrderBiz.orderList(mStatus+"");
        LoadingUI.ResultState ans;
        if (responseBean != null){
            if (1 == responseBean.getCode()){
                try {
                    Gson gson = new Gson();
                    mData = gson.fromJson(responseBean.getData(), OrderBean.class).orderList;
                    ans = LoadingUI.ResultState.SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
                    ans = LoadingUI.ResultState.ERROR;
                }
            }else{
                // Code -9 adds two steps before the shared error path: it broadcasts
                // "login_repeat" and opens LoginActivity with the clear-uid flag set.
                // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
                // context, not an activity.
                if (-9 == responseBean.getCode()){
                    // 重复登录
                    // 发送广播
                    MyApplication.getContext().sendBroadcast(new Intent("login_repeat"));
                    // 传递数据
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(getString(R.string.intent_clear_uid),true);
                    // 意图
                    Intent intent = new Intent(MyApplication.getContext(),LoginActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 启动
                    MyApplication.getContext().startActivity(intent);
                }
                ToastUtil.showToast(mActivity,responseBean.getMsg());
                ans = LoadingUI.ResultState.ERROR;
            }
        }else{
            ans = LoadingUI.ResultState.EMPTY;
        }
        return ans;
    }

    @Override
    protected View onInitSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = View.inflate(mActivity, R.layout.fragment_order, null);
        // Injection must come before initView, which dereferences the injected views.
        ViewUtils.inject(this,mRootView);
        initView();
        return mRootView;
    }

    private void initView() {
        // load
        mLoadingDialog = new LoadingDialog(mActivity);
        // refresh
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        // The swipe spinner is stopped at once; the loading dialog that initData opens shows
        // progress instead.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                initData();
            }
        });
        // tab
        for (int i = 0; i < tabs.length; i++) {
            // Each tab's tag is its index, which onTabSelected parses back into mStatus; for
            // example, the third tab gives 2.
            mTabLayout.addTab(mTabLayout.newTab().setText(tabs[i]).setTag(i));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The request task reads mStatus when it runs, so mStatus must be set before
                // initData; for example, tab 1 requests status "1". The adapter is told the tab
                // too.
                mStatus = Integer.parseInt(tab.getTag().toString());
                mAdapterOrder.setTabSelect(mStatus);
                // 直接重新加载数据
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // list
        mRvOrder.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        mRvOrder.setHasFixedSize(true);
        // Built once with whatever mData holds; later calls only hand the current mData to it.
        // Each new list view gets the adapter.
        if (mAdapterOrder == null){
            mAdapterOrder = new OrderAdapter(mActivity,mData);
        }else{
            mAdapterOrder.notifyData(mData);
        }
        mRvOrder.setAdapter(mAdapterOrder);
    }

    @Override
    protected void setFilterActions() {
        super.setFilterActions();
        // Registers "refresh_order_list" on top of the inherited actions; onReceive reloads the
        // list when that action arrives.
        filter.addAction("refresh_order_list");
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if ("refresh_order_list".equals(intent.getAction())){
            initData();
        }
    }

    /**
     * Shows the dialog, then queues a RequestTask whose sendRequest reads mStatus at run time.
     * onSuccess replaces mData and refreshes the adapter. Both onSuccess and onFail close the
     * dialog through UIUtils.post. Requires initView to have run, since mLoadingDialog and
     * mAdapterOrder are created there.
     */
    private void initData() {
        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return OrderBiz.orderList(mStatus + "");
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // A null response leaves the list as it was; a parse failure throws before mData
                // is reassigned, so the old list stays and the format toast shows.
                if (responseBean != null) {
                    try {
                        Gson gson = new Gson();
                        mData = gson.fromJson(responseBean.getData(), OrderBean.class).orderList;
                        mAdapterOrder.notifyData(mData);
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

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static SupportFragment newInstance() {
        Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
