/*
 * Shows an order's details after its payment voucher has been submitted. init reads the order id,
 * sets up pull-to-refresh, sends the "refresh_order_list" broadcast, wires the title's back button
 * and loads the data. loadData asks OrderBiz.orderDetail for the order, parses the data with Gson
 * into OrderBean and keeps the order in mOrderDetail, then notifyView fills the views through a
 * posted Runnable. A failed request or unparseable data shows a toast and finishes the screen. The
 * back button and the confirm button both call MyApplication.clearActivityList(null, true) and
 * then finish.
 */
package cn.alrarex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.TitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UploadSuccessActivity extends BaseActivity {

    @ViewInject(R.id.srl_upload_success)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.title_upload_success)
    private TitleView mTitleView;
    @ViewInject(R.id.iv_car)
    private ImageView mIvCar;
    @ViewInject(R.id.tv_car_name)
    private TextView mTvCarName;
    @ViewInject(R.id.tv_car_style)
    private TextView mTvCarStyle;
    @ViewInject(R.id.tv_price_mine)
    private TextView mTvPriceMine;
    @ViewInject(R.id.tv_price_guidance)
    private TextView mTvPriceGuidance;
    @ViewInject(R.id.tv_total_price_middle)
    private TextView mTvTotalMoney;
    @ViewInject(R.id.tv_order_status)
    private TextView mTvOrderStatus;
    @ViewInject(R.id.tv_car_number)
    private TextView mTvCarNumber;
    @ViewInject(R.id.tv_outside_color)
    private TextView mTvOutsideColor;
    @ViewInject(R.id.tv_inside_color)
    private TextView mTvInsideColor;
    @ViewInject(R.id.tv_order_id)
    private TextView mTvOrderId;
    @ViewInject(R.id.ll_extra_layout_1)
    private LinearLayout mLlExtraLayout1;
    @ViewInject(R.id.tv_extra1_key)
    private TextView mTvExtra1key;
    @ViewInject(R.id.tv_extra1_value)
    private TextView mTvExtra1value;
    @ViewInject(R.id.ll_extra_layout_2)
    private LinearLayout mLlExtraLayout2;
    @ViewInject(R.id.tv_extra2_key)
    private TextView mTvExtra2key;
    @ViewInject(R.id.tv_extra2_value)
    private TextView mTvExtra2value;
    /**
     * Sent with the detail request and shown unchanged in the order id field.
     */
    private String mOrderId;
    /**
     * Set only after the response parses with a non-null order, and read by notifyView.
     */
    private OrderBean.OrderDetail mOrderDetail;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_success;
    }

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
                // The swipe indicator is hidden at once, and loadData's loading dialog shows the
                // progress instead.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });
        // Sent each time init runs, with no extras, only the action string.
        sendBroadcast(new Intent("refresh_order_list"));
        mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onLeftClick(View v, Activity activity) {
                // Does the same as goHome, so back and confirm leave the screen the same way.
                MyApplication.clearActivityList(null, true);
                finish();
            }

            @Override
            public void onRightClick(TextView titleRight, ImageView titleImgRight) {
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
            public void onSuccess(ResponseBean bean) {
                // The try covers parsing only, so an answer without its order fails here.
                // notifyView runs later in the posted Runnable, outside it.
                try {
                    OrderBean orderBean = new Gson().fromJson(bean.getData(), OrderBean.class);
                    if (orderBean.order == null) throw new JsonParseException("no order");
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
                    ToastUtil.showToast(UploadSuccessActivity.this, getString(R.string.error_net_data_format));
                    finish();
                }
            }

            @Override
            public void onFail(ResponseBean bean) {
                ToastUtil.showToast(UploadSuccessActivity.this, bean.getMsg());
                finish();
            }
        });
    }

    private void notifyView() {
        mTvCarName.setText(mOrderDetail.carModel);
        mTvCarStyle.setText(mOrderDetail.carName);
        // The price is in 万 and has two decimals. For example, 12.5 gives ￥12.50万, with the number
        // enlarged by two big tags and every part coloured #EC5D29.
        Spanned spanned = Html.fromHtml("<font color=\"#EC5D29\">￥</font><big><big><font color=\"#EC5D29\">" + String.format("%.2f",mOrderDetail.price) + "</font></big></big><font color=\"#EC5D29\">万</font>");
        mTvPriceMine.setText(spanned);
        // The guide price is drawn struck through. The OR keeps anti-aliasing on.
        mTvPriceGuidance.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTvPriceGuidance.setText("￥" + mOrderDetail.guidePrice + "万");
        mTvOrderStatus.setText(mOrderDetail.statusText);
        mTvCarNumber.setText(mOrderDetail.number + "台");
        mTvOutsideColor.setText(mOrderDetail.carOutsideColor);
        mTvInsideColor.setText(mOrderDetail.carInsideColor);
        // Total is unit price times quantity, in 万. For example, 12.5 × 2 gives ￥25.00万.
        mTvTotalMoney.setText("￥" + String.format("%.2f", mOrderDetail.price * mOrderDetail.number) + "万");
        // A SimpleTarget is used, so the drawable is set on mIvCar by hand once it is ready.
        Glide.with(this).load(mOrderDetail.carCover).error(R.mipmap.weixianshi).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mIvCar.setImageDrawable(resource);
            }
        });
        // Status 1 shows the deposit per car and the deposit paid. Status 3 shows the deposit paid
        // and the balance due. Any other status leaves the two extra rows as the layout defines
        // them.
        switch (mOrderDetail.status) {
            case 1:
                mTvExtra1key.setText("单台订金");
                // prepayPrice is in 万, so multiplying by 10000 gives whole 元. For example, 0.5
                // gives 5000元.
                mTvExtra1value.setText(String.format("%.0f",mOrderDetail.prepayPrice * 10000) + "元");
                mTvExtra2key.setText("已付订金");
                mTvExtra2value.setText(String.format("%.2f",mOrderDetail.prepayAmount) + "万");
                break;
            case 3:
                mTvExtra1key.setText("已付订金");
                mTvExtra1value.setText(String.format("%.2f",mOrderDetail.prepayAmount) + "万");
                mTvExtra2key.setText("应付尾款");
                mTvExtra2value.setText(String.format("%.2f",mOrderDetail.balanceAmount) + "万");
                break;
            default:
                break;
        }
        mTvOrderId.setText(mOrderId);
    }

    @OnClick(R.id.btn_comfirm)
    public void goHome(View v) {
        MyApplication.clearActivityList(null, true);
        finish();
    }

}
