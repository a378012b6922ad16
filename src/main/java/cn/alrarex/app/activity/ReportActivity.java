/*
 * Shows the report list, grouped under sticky section headers, in a RecyclerView. init wires the
 * pull-to-refresh, the adapter, the vertical layout and two item decorations, then starts the
 * first load. loadData fetches the report through UserBiz in the background and parses it with
 * Gson. It hands the list to the adapter on the main thread and always posts the loading dialog's
 * dismissal.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alrarex.app.R;
import cn.alrarex.app.adapter.ReportAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.ReportBean;
import cn.alrarex.app.biz.UserBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.StickyRecyclerHeaders.DividerDecoration;
import cn.alrarex.app.view.StickyRecyclerHeaders.StickyRecyclerHeadersDecoration;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity {

    @ViewInject(R.id.srl_report)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.rv_settlement)
    private RecyclerView mRecyclerView;

    /**
     * The same adapter instance both feeds the list and supplies the headers to the sticky
     * decoration.
     */
    private ReportAdapter mAdapter;
    private ArrayList<ReportBean.ReportInfo> mData;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        // 下拉刷新色设置
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        // 下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden straight away; the loading dialog shows progress
                // during the reload.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
        mAdapter  = new ReportAdapter();
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // It is added after the divider, so RecyclerView runs it later in each draw pass.
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        mRecyclerView.addItemDecoration(decoration);
        loadData();
    }

    /**
     * 拉取数据
     */
    public void loadData() {
        // The check avoids calling show again when a refresh starts while a load is still running.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return UserBiz.getReport();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                try {
                    Gson gson = new Gson();
                    // Each load replaces the field. The posted runnable reads it only when it
                    // runs. Empty data parses to null and leaves an empty list.
                    ReportBean reportBean = gson.fromJson(response.getData(), ReportBean.class);
                    mData = reportBean == null ? null : reportBean.reportList;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyData(mData);
                        }
                    });
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReportActivity.this, getString(R.string.error_net_data_format));
                }
                // This is posted whether or not parsing succeeded, so the dialog closes on both
                // paths.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean response) {
                // A failed request only closes the dialog; no message is shown and the list keeps
                // its current data.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_report;
    }
}
