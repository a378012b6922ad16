/*
 * Shows a pull-to-refresh list of car market entries fetched from the server. init injects the
 * views, builds the adapter and the swipe and scroll listeners, then starts a load. Each load
 * shows a loading dialog and queues a request through RequestExecutor. On success the JSON data is
 * parsed with Gson into CarListMarket and the list is handed to the adapter. On success or failure
 * the dialog is dismissed through UIUtils.post.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import cn.alrarex.app.R;
import cn.alrarex.app.adapter.CarMarketListAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.CarListMarket;
import cn.alrarex.app.biz.CarMarketSourceBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.listener.OnAbsScrollListener;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CarMarketActivity extends BaseActivity {
    @ViewInject(R.id.srl_market_source)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.rv_market)
    private ListView mRvMarket;
    /**车商城市场*/
    private ArrayList<CarListMarket.CarMarket> mDataMarket;
    private CarMarketListAdapter carMarketListAdapter;


    private LoadingDialog mLoadingDialog;


    @Override
    protected void init(Bundle savedInstanceState) {
        // This must run before initView, because it fills the @ViewInject fields that initView
        // uses.
        ViewUtils.inject(this);
        initView();
        initData(true);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_market_source;
    }

    private void initView() {
        mLoadingDialog=new LoadingDialog(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and the loading dialog shown by initData
                // displays progress instead.
                mSwipeRefreshLayout.setRefreshing(false);
                initData(true);
            }
        });
        // On the call from init the adapter field is still null, so this branch runs and the
        // adapter starts with a null mDataMarket until the first response arrives.
        if (carMarketListAdapter == null) {
            carMarketListAdapter = new CarMarketListAdapter(this, mDataMarket);
            mRvMarket.setAdapter(carMarketListAdapter);
        } else {
            carMarketListAdapter.notifyDataSetChanged();
        }
        // Pull-to-refresh is only enabled while the list is scrolled to its first item
        mRvMarket.setOnScrollListener(new OnAbsScrollListener() {
            @Override
            public void onScrollFirstItem(boolean isFirst) {
                mSwipeRefreshLayout.setEnabled(isFirst);
            }
        });
    }

    private void initData(boolean refresh) {
        // The dialog is shown before the task is queued, and onSuccess and onFail each post its
        // dismissal.
        mLoadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return CarMarketSourceBiz.getCarSource();
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if (bean != null) {
                    try {
                        Gson gson = new Gson();
                        CarListMarket carListMarket = gson.fromJson(bean.getData(), CarListMarket.class);
                        // The field is replaced with the newly parsed list rather than appended
                        // to, so every load is a full reload.
                        mDataMarket = carListMarket.carMarketList;
                        carMarketListAdapter.notifyData(mDataMarket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(CarMarketActivity.this,getString(R.string.error_net_data_format));
                    }
                }
                // This runs after the bean check and the try block, so the dialog is dismissed
                // even when bean is null or parsing failed.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean bean) {
                // Shows the message carried in the failed response, then dismisses the dialog in
                // the same way as onSuccess.
                ToastUtil.showToast(CarMarketActivity.this,bean.getMsg());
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
