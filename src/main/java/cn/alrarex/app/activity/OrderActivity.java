/*
 * Shows the user's orders split into three tabs, where the selected tab index is also the status
 * sent to the server. The status starts from the intent, and onStart moves the tab, the adapter
 * and the list to it each time the screen becomes visible. Switching tabs, pulling to refresh and
 * the "refresh_order_list" broadcast all reload through initData. initData fetches the list for
 * mStatus in the background and shows its own LoadingDialog instead of the inherited one.
 */
package cn.alrarex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alrarex.app.R;
import cn.alrarex.app.adapter.OrderAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;
import cn.alrarex.app.view.TitleView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OrderActivity extends BaseActivity {
    @ViewInject(R.id.tab_order)
    private TabLayout mTabLayout;
    @ViewInject(R.id.rv_order)
    private RecyclerView mRvOrder;
    @ViewInject(R.id.srl_order)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.title_order)
    private TitleView titleTv;
    /**
     * The tab order matters: tab index i becomes status i, so 0 is unpaid, 1 in progress and 2
     * completed.
     */
    private String[] tabs = {"待付款", "进行中", "已完成"};
    private OrderAdapter mAdapterOrder;
    private int mStatus = 0;//0未付款 1进行中 2已完成，交易完成
    /**
     * This activity's own dialog, created in initView; initData and its callbacks use it and not
     * the inherited loadingDialog.
     */
    private LoadingDialog mLoadingDialog;

    private ArrayList<OrderBean.OrderDetail> mData;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The starting tab comes from the "status" int extra and must be 0, 1 or 2, since onStart
        // uses it directly as a tab index.
        mStatus = getIntent().getExtras().getInt("status");
        ViewUtils.inject(this);
        initView();
    }

    @Override
    protected void onStart() {
        titleTv.setTitle("订单列表");
        mAdapterOrder.setTabSelect(mStatus);
        mTabLayout.getTabAt(mStatus).select();
        initData();
        super.onStart();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_order;
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
                initData();
            }
        });
        //添加tablayout
        for (int i = 0; i < tabs.length; i++) {
            // Each tab is tagged with its index so the selection listener can recover the status;
            // e.g. "进行中" carries tag 1.
            mTabLayout.addTab(mTabLayout.newTab().setText(tabs[i]).setTag(i));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is turned back into an int through its string form, e.g. tag 1 gives "1"
                // and then 1, which becomes the new status for the adapter and the request.
                mStatus = Integer.parseInt(tab.getTag().toString());
                mAdapterOrder.setTabSelect(mStatus);
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mRvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvOrder.hasFixedSize();
        if (mAdapterOrder == null) {
            mAdapterOrder = new OrderAdapter(this, mData);
            mRvOrder.setAdapter(mAdapterOrder);
        } else {
            mAdapterOrder.notifyData(mData);
        }
    }

    @Override
    protected void addFilterActions() {
        super.addFilterActions();
        // Adds the action that LogisticsTrackActivity broadcasts after a confirmed receipt, so
        // onReceive below reloads the current tab.
        filter.addAction("refresh_order_list");
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("refresh_order_list".equals(intentAction)) {
            initData();
        }
    }

    /**
     * 数据加载
     */
    private void initData() {
        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // The status is sent as a string, e.g. mStatus 2 sends "2".
                return OrderBiz.orderList(mStatus + "");
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null) {
                    try {
                        // If the data parses to null, reading orderList throws a
                        // NullPointerException; the broad catch reports it as the same format
                        // error.
                        mData = new Gson().fromJson(responseBean.getData(), OrderBean.class).orderList;
                        mAdapterOrder.notifyData(mData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(OrderActivity.this, getString(R.string.error_net_data_format));
                    }
                }
                // The dismissal is posted whether parsing worked, failed or responseBean was null.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtil.showToast(OrderActivity.this, responseBean.getMsg());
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
