/*
 * Shows an order still in progress and offers the next action for its status. init reads the order
 * id from the intent extras, sets up pull-to-refresh and calls loadData, which fetches the detail
 * through OrderBiz.orderDetail, parses it with Gson into mOrderDetail and posts notifyView.
 * notifyView fills the common fields and then, by status 0 to 3, relabels the two extra rows and
 * shows or hides the bottom bar whose buttons lead to uploadVoucher and cancelOrder. Those
 * handlers read mOrderDetail, so they rely on a load having succeeded.
 */
package cn.alrarex.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.ConfirmDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Re-running loadData replaces mOrderDetail and rewrites the fields, so a pull to refresh after an
 * upload shows the order's new status.
 */
public class OrderInfo2Activity extends BaseActivity {

    @ViewInject(R.id.iv_car)
    private ImageView mIvCar;
    @ViewInject(R.id.tv_car_name)
    private TextView mTvCarName;
    @ViewInject(R.id.tv_car_style)
    private TextView mTvCarStyle;
    @ViewInject(R.id.tv_price_mine)
    private TextView mTvPriceMine;
    @ViewInject(R.id.tv_car_number)
    private TextView mTvCarNumber;
    @ViewInject(R.id.tv_outside_color)
    private TextView mTvOutsideColor;
    @ViewInject(R.id.tv_inside_color)
    private TextView mTvInsideColor;
    @ViewInject(R.id.tv_order_id)
    private TextView mTvOrderId;
    @ViewInject(R.id.tv_total_price_middle)
    private TextView mTvTotalMoney;
    @ViewInject(R.id.tv_order_status)
    private TextView mTvOrderStatus;
    @ViewInject(R.id.tv_load_voucher)
    private TextView mTvLoadVoucher;
    @ViewInject(R.id.tv_cancel_order)
    private TextView mTvCancelOrder;
    @ViewInject(R.id.srl_order_info_2)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The two extra key/value rows have no fixed meaning; notifyView writes both the labels and
     * the values for each status.
     */
    @ViewInject(R.id.tv_extra1_key)
    private TextView mTvExtra1key;
    @ViewInject(R.id.tv_extra1_value)
    private TextView mTvExtra1value;
    @ViewInject(R.id.tv_extra2_key)
    private TextView mTvExtra2key;
    @ViewInject(R.id.tv_extra2_value)
    private TextView mTvExtra2value;
    /**
     * Holds the upload and cancel/contact buttons; notifyView shows it only for statuses 0 and 2,
     * where the next step is the user's.
     */
    @ViewInject(R.id.ll_order_info_bottom)
    private LinearLayout mLlBottom;
    @ViewInject(R.id.ll_extra_layout_1)
    private LinearLayout mLlExtraLayout1;
    @ViewInject(R.id.ll_extra_layout_2)
    private LinearLayout mLlExtraLayout2;
    private OrderBean.OrderDetail mOrderDetail;
    /**
     * Stays null if no extras were passed; it is used for the detail request, the cancel request,
     * the upload screen and the order-number field.
     */
    private String mOrderId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_info_2;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOrderId = bundle.getString(getString(R.string.intent_order_id));
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because loadData shows its own
                // loadingDialog for the wait.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return OrderBiz.orderDetail(mOrderId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                try {
                    Gson gson = new Gson();
                    // Any exception from parsing or from reading orderBean.order lands in the
                    // catch, which shows a format-error toast and closes the screen.
                    OrderBean orderBean = gson.fromJson(responseBean.getData(), OrderBean.class);
                    mOrderDetail = orderBean.order;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyView();
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderInfo2Activity.this, getString(R.string.error_net_data_format));
                    finish();
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // A failure closes the screen, including on a pull to refresh of an order that is
                // already shown.
                ToastUtil.showToast(OrderInfo2Activity.this, responseBean.getMsg());
                finish();
            }
        });
    }

    private void notifyView() {
        mTvCarName.setText(mOrderDetail.carModel);
        mTvCarStyle.setText(mOrderDetail.carName);
        Spanned carPrice = Html.fromHtml("<font color=\"#EC5D29\">￥</font><big><big><font color=\"#EC5D29\">"
                + String.format("%.2f", mOrderDetail.price) + "</font></big></big>" +
                "<font color=\"#EC5D29\">万</font>");
        mTvPriceMine.setText(carPrice);
        mTvCarNumber.setText(mOrderDetail.number + "台");
        mTvOutsideColor.setText(mOrderDetail.carOutsideColor);
        mTvInsideColor.setText(mOrderDetail.carInsideColor);
        // The total is unit price times quantity, e.g. 20.0 × 3 → "￥60.00万".
        mTvTotalMoney.setText("￥" + String.format("%.2f", mOrderDetail.price * mOrderDetail.number) + "万");
        Glide.with(this)
                .load(mOrderDetail.carCover)
                .error(R.mipmap.weixianshi)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mIvCar.setImageDrawable(resource);
                    }
                });
        mTvOrderId.setText(mOrderId);
        mTvOrderStatus.setText(mOrderDetail.statusText);
        // There is no default branch: any other status leaves the extra rows and the bottom bar as
        // the layout or an earlier refresh left them.
        switch (mOrderDetail.status) {
            case 0://待支付定金
                mTvExtra1key.setText("单台订金");
                // The per-car deposit is converted from 万 to whole yuan, e.g. 0.3 → "3000元"; the
                // total on the next row stays in 万 with two decimals.
                mTvExtra1value.setText(String.format("%.0f", mOrderDetail.prepayPrice * 10000) + "元");
                mTvExtra2key.setText("应付订金");
                mTvExtra2value.setText(String.format("%.2f", mOrderDetail.prepayAmount) + "万");
                // The two bottom buttons get their text here; case 2 below reuses them for the
                // balance upload and for contacting support.
                mTvLoadVoucher.setText("上传订金支付凭证");
                mTvCancelOrder.setText("取消订单");
                mLlBottom.setVisibility(View.VISIBLE);
                break;
            case 1://定金待确认
                mTvExtra1key.setText("单台订金");
                mTvExtra1value.setText(String.format("%.0f", mOrderDetail.prepayPrice * 10000) + "元");
                mTvExtra2key.setText("已付订金");
                mTvExtra2value.setText(String.format("%.2f", mOrderDetail.prepayAmount) + "万");
                // Hidden while a payment awaits confirmation, so no action is offered in this
                // state.
                mLlBottom.setVisibility(View.GONE);
                break;
            case 2://待支付尾款
                mTvExtra1key.setText("已付订金");
                mTvExtra1value.setText(String.format("%.2f", mOrderDetail.prepayAmount) + "万");
                mTvExtra2key.setText("应付尾款");
                mTvExtra2value.setText(String.format("%.2f", mOrderDetail.balanceAmount) + "万");
                mTvLoadVoucher.setText("上传尾款支付凭证");
                mTvCancelOrder.setText("联系客服");
                mLlBottom.setVisibility(View.VISIBLE);
                break;
            case 3://尾款待确认
                mTvExtra1key.setText("已付订金");
                mTvExtra1value.setText(String.format("%.2f", mOrderDetail.prepayAmount) + "万");
                mTvExtra2key.setText("已付尾款");
                mTvExtra2value.setText(String.format("%.2f", mOrderDetail.balanceAmount) + "万");
                mLlBottom.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick(R.id.tv_load_voucher)
    public void uploadVoucher(View view) {
        // Registers this activity with MyApplication before leaving; onDestroy calls
        // clearActivityList for the same instance.
        MyApplication.addActivities(this);
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.intent_order_id), mOrderId);
        // The status is converted to a string (2 → "2") and sent under the intent_order_status key
        // next to the order id.
        bundle.putString(getString(R.string.intent_order_status), mOrderDetail.status + "");
        IntentUtil.gotoActivity(this, UploadPayBillActivity.class, bundle);
    }

    @OnClick(R.id.tv_cancel_order)
    public void cancelOrder(View view) {
        // The same button means contact support for status 2 and cancel for status 0, matching the
        // labels set in notifyView; for any other status this handler does nothing.
        if (2 == mOrderDetail.status) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setDialogContent("4000000000");
            confirmDialog.setButtonText("呼叫", "取消");
            confirmDialog.show();
            confirmDialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // CALL_PHONE is checked when the user confirms; if it is not granted, only a
                    // toast asks for it and no call is placed, since no permission request is made
                    // here.
                    if (ActivityCompat.checkSelfPermission(OrderInfo2Activity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToast(OrderInfo2Activity.this,"请打开应用拨打电话权限");
                    }else{
                        startActivity(intent);
                    }
                }
            });
        } else if (mOrderDetail.status == 0) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setDialogContent("确定取消订单么？");
            confirmDialog.show();
            confirmDialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
                @Override
                public void onConfirm() {
                    // The confirm dialog closes before the request starts, and loadingDialog
                    // covers the wait.
                    confirmDialog.dismiss();
                    loadingDialog.show();
                    RequestExecutor.addTask(new RequestTask() {
                        @Override
                        public ResponseBean sendRequest() {
                            return OrderBiz.cancelOrder(mOrderId);
                        }

                        @Override
                        public void onSuccess(ResponseBean responseBean) {
                            // Sends the "refresh_order_list" action so any receiver registered for
                            // it can reload, then closes this screen.
                            sendBroadcast(new Intent("refresh_order_list"));
                            ToastUtil.showToast(OrderInfo2Activity.this, "订单取消成功");
                            finish();
                        }

                        @Override
                        public void onFail(ResponseBean responseBean) {
                            ToastUtil.showToast(OrderInfo2Activity.this, responseBean.getMsg());
                            // Only the dialog is dismissed, through UIUtils.post; the screen stays
                            // open so the user can try again.
                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @OnClick(R.id.tv_copy)
    public void copyText(View view) {
        //得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the company name, bank and account id from string resources, joined by CRLF so
        // each sits on its own line when pasted.
        cmb.setText(getString(R.string.company) + "\r\n" + getString(R.string.company_bank) + "\r\n" + getString(R.string.company_bank_id));
        ToastUtil.showToast(this, "复制成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to addActivities in uploadVoucher, called with false after super.onDestroy.
        MyApplication.clearActivityList(this, false);
    }
}
