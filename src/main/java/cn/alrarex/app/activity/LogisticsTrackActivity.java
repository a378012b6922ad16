/*
 * Shows the logistics track of one order and lets the user call customer service or confirm
 * receipt. The order id comes from the launching intent and is used by both network requests. init
 * builds the list and calls loadData. loadData queues a request through RequestExecutor; its
 * callbacks parse the answer with Gson, refresh the adapter and post view changes back through
 * UIUtils. Confirming receipt broadcasts "refresh_order_list", which OrderActivity listens for,
 * then replaces this screen with OrderCompleteActivity.
 */
package cn.alrarex.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.adapter.LogisticsTrackAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.LogisticsTrackBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.ConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 物流跟踪
 */
public class LogisticsTrackActivity extends BaseActivity {

    @ViewInject(R.id.rv_logistics)
    private RecyclerView mRecyclerView;
    private LogisticsTrackAdapter mAdapter;
    @ViewInject(R.id.tv_car_name_top)
    private TextView mTvCarNameTop;//车型信息
    @ViewInject(R.id.tv_tv_car_style_top)
    private TextView mTvCarStyleTop;//车型信息

    @ViewInject(R.id.srl_logistics)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read once in init; stays null when the intent carries no extras, and is then passed as is to
     * both OrderBiz calls.
     */
    private String mOrderId;//订单id
    /**
     * Rows of the current track; null until the first successful load and only ever replaced as a
     * whole, never appended to.
     */
    private ArrayList<LogisticsTrackBean.LogisticsInfo> mData;

    /**
     * The views must be injected first, because every later step here touches an injected field.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mOrderId = extras.getString(getString(R.string.intent_order_id));
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the inherited loadingDialog shown by
                // loadData is the only progress indicator during a reload.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // On the first init the adapter is built around mData, which is still null; the real rows
        // arrive through notifyData after loadData answers.
        if (mAdapter == null) {
            mAdapter = new LogisticsTrackAdapter(this, mData);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mData);
        }
        loadData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_logistics_track;
    }

    /**
     * 加载或刷新数据
     */
    public void loadData() {
        // The isShowing check keeps a pull-to-refresh during a running load from showing the
        // dialog a second time.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return OrderBiz.getLogistics(mOrderId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                try {
                    // Only the logistics part of the payload is kept. If it or the whole payload is
                    // null, the list and the car header keep their previous values.
                    LogisticsTrackBean logisticsTrackBean = new Gson().fromJson(responseBean.getData(), LogisticsTrackBean.class);
                    final LogisticsTrackBean.LogisticsTrack logisticsTrack = logisticsTrackBean == null ? null : logisticsTrackBean.logistics;
                    if (logisticsTrack != null) {
                        mData = logisticsTrack.logisticsInfoList;
                        mAdapter.notifyData(mData);
                        // The car header texts are set through UIUtils.post; the final
                        // logisticsTrack lets the posted Runnable read the parsed result.
                        UIUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                //车型信息更新
                                mTvCarNameTop.setText(logisticsTrack.carModel);
                                mTvCarStyleTop.setText(logisticsTrack.carName);
                            }
                        });
                    }
                } catch (JsonSyntaxException e) {
                    // A malformed answer leaves the list and header unchanged and only shows a
                    // format-error toast.
                    e.printStackTrace();
                    ToastUtil.showToast(LogisticsTrackActivity.this, getString(R.string.error_net_data_format));
                }
                // Posted after the try block, so the dialog closes both after a good parse and
                // after a JsonSyntaxException.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // A failure shows the server's message, and the rows from the last good load stay
                // visible.
                ToastUtil.showToast(LogisticsTrackActivity.this, responseBean.getMsg());
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 联系客服
     */
    @OnClick(R.id.ll_contact_server)
    public void contactServer(View view) {
        // This number is both the dialog text and the number dialed on confirm.
        final String num = "4000000000";
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setDialogContent(num);
        confirmDialog.setButtonText("呼叫", "取消");
        confirmDialog.show();
        confirmDialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                // If the permission is missing, the intent built here is dropped and only a toast
                // asks the user to enable the call permission; no permission request is made from
                // here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ActivityCompat.checkSelfPermission(LogisticsTrackActivity.this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {// 如果没有拨打电话的权限
                    ToastUtil.showToast(LogisticsTrackActivity.this, "请打开应用拨打电话权限");
                    return;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 确认签收
     */
    @OnClick(R.id.tv_confirm)
    public void confirm(View view) {
        // The same guarded loading dialog as in loadData; on success it is not dismissed here,
        // because the activity is finished right after.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return OrderBiz.confirm(mOrderId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // OrderActivity adds this action in addFilterActions and reloads its list in
                // onReceive, so an open order list shows the new state.
                sendBroadcast(new Intent("refresh_order_list"));
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.intent_order_id), mOrderId);
                // The order id is passed on under the same extra key this activity reads in init,
                // so the next screen can read it the same way.
                IntentUtil.gotoActivityAndFinish(LogisticsTrackActivity.this, OrderCompleteActivity.class, bundle);
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtil.showToast(LogisticsTrackActivity.this, responseBean.getMsg());
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }


}
