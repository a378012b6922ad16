/*
 * Lists the user's messages and supports a delete mode in which messages are picked and removed in
 * one request. The title bar's right button toggles delete mode, which shows the bottom bar and
 * switches the adapter into selection. The adapter reports each change of selection back into
 * mDataSelected, which drives the delete button's label and colour. Both loading and deleting go
 * through RequestExecutor. A successful delete calls loadData again, and every successful load
 * leaves delete mode.
 */
package cn.alrarex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.adapter.MessageAdapter;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.MessageListBean;
import cn.alrarex.app.biz.MessageBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.TitleView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.title_msg)
    private TitleView mTitleView;
    @ViewInject(R.id.rv_message)
    private RecyclerView mRvMsg;
    private MessageAdapter mAdapterMsg;
    /**
     * True while delete mode is on; flipped by the title's right button and forced back to false
     * after each successful load.
     */
    private boolean mIsDeleteFlag = false;
    private boolean mSelectedAll = true;
    @ViewInject(R.id.srl_message)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    //底部
    @ViewInject(R.id.ll_msg_bottom)
    private LinearLayout mLlMsgBottom;
    @ViewInject(R.id.tv_delete)
    private TextView mTvDelete;
    private ArrayList<MessageListBean.MessageBean> mData;
    /**
     * The selection last reported by the adapter; delete reads it and does nothing while it is
     * null or empty.
     */
    private ArrayList<MessageListBean.MessageBean> mDataSelected;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; loadData shows the inherited loadingDialog
                // instead.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
        mRvMsg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvMsg.hasFixedSize();
        if (mAdapterMsg == null) {
            mAdapterMsg = new MessageAdapter(this, mData);
            mRvMsg.setAdapter(mAdapterMsg);
        } else {
            mAdapterMsg.notifyData(mData);
        }
        // The label tracks the count, e.g. 3 selected gives "删除(3)" in txt_black and a clickable
        // button; 0 selected gives plain "删除" in txt_msg_delete and an unclickable one.
        mAdapterMsg.setOnItemSelectedListener(new MessageAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelect(ArrayList<MessageListBean.MessageBean> selectedList) {
                mDataSelected = selectedList;
                mTvDelete.setClickable(selectedList.size() > 0);
                String selectedCount = "";
                if (selectedList.size() > 0) {
                    selectedCount = "(" + selectedList.size() + ")";
                }
                mTvDelete.setTextColor(UIUtils.getColor(TextUtils.isEmpty(selectedCount) ? R.color.txt_msg_delete : R.color.txt_black));
                mTvDelete.setText("删除" + selectedCount);
            }
        });
        mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(TextView tvRight, ImageView ivRight) {
                // Each click flips the mode: the text button (set to "取消") shows only in delete
                // mode and the edit icon only outside it.
                mIsDeleteFlag = !mIsDeleteFlag;
                tvRight.setText("取消");
                tvRight.setVisibility(mIsDeleteFlag ? View.VISIBLE : View.INVISIBLE);
                ivRight.setVisibility(mIsDeleteFlag ? View.INVISIBLE : View.VISIBLE);//隐藏编辑按钮
                mLlMsgBottom.setVisibility(mIsDeleteFlag ? View.VISIBLE : View.GONE);
                //进入删除模式
                mAdapterMsg.setRemoveFlag(mIsDeleteFlag);
                // Leaving delete mode puts the delete label back to its empty-selection look,
                // because the listener above is not called for this.
                if (!mIsDeleteFlag) {
                    //全选删除恢复
                    mTvDelete.setTextColor(UIUtils.getColor(R.color.txt_msg_delete));
                    mTvDelete.setText("删除");
                }
                //改变数据 数据中的isSelect属性
                mAdapterMsg.notifySelectedData(null);
            }

            @Override
            public void onLeftClick(View view, Activity activity) {
                //带参
                Bundle bundle = new Bundle();
                // HostActivity gets this extra so it can tell where it was opened from.
                bundle.putString("activitySource", "shopWaitAndit");
                IntentUtil.gotoActivity(MessageActivity.this, HostActivity.class, bundle);
            }
        });
        loadData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_message;
    }

    /**
     * 加载数据或刷新数据
     */
    public void loadData() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return MessageBiz.getMsgList();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                try {
                    // The whole list is replaced. selectAll hands mData to the adapter, so "select
                    // all" always covers the most recently loaded list. An answer without data
                    // parses to null and keeps the rows shown.
                    MessageListBean messageListBean = new Gson().fromJson(responseBean.getData(), MessageListBean.class);
                    // A null parse result sets mData to null, which is then handed to notifyData.
                    mData = messageListBean == null ? null : messageListBean.messageList;
                    mAdapterMsg.notifyData(mData);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(MessageActivity.this, getString(R.string.error_net_data_format));
                }
                // Each successful load, including the one after a delete, closes the dialog and
                // leaves delete mode in both the title and the adapter.
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        //恢复标题状态
                        mTitleView.setRightStatus(false);
                        mLlMsgBottom.setVisibility(View.GONE);
                        mIsDeleteFlag = false;
                        mAdapterMsg.setRemoveFlag(false);
                    }
                });
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // A failed load shows no toast; it only closes the dialog, and the current mode
                // and rows stay as they are.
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
     * 全选
     */
    @OnClick(R.id.tv_select_all)
    public void selectAll(View view) {
        // Hands the adapter the full list from the latest load; the adapter's selection callback
        // then updates mDataSelected and the label.
        mAdapterMsg.notifySelectedData(mData);
    }

    /**
     * 删除消息
     */
    @OnClick(R.id.tv_delete)
    public void delete(View view) {
        // 未选中任何消息时不处理
        if (mDataSelected == null || mDataSelected.isEmpty()) {
            return;
        }
        loadingDialog.show();
        // Joins the ids with commas, e.g. ids 3 and 7 give "3,7,"; the substring then drops the
        // last comma to give "3,7". The empty check above makes sure there is at least one comma
        // to drop.
        final StringBuilder ids = new StringBuilder();
        for (MessageListBean.MessageBean messageBean : mDataSelected) {
            ids.append(messageBean.id).append(",");
        }
        final String msgIds = ids.toString().substring(0, ids.toString().length() - 1);
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return MessageBiz.removeMsg(msgIds);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                //删除成功，刷新数据
                loadData();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtil.showToast(MessageActivity.this, responseBean.getMsg());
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
