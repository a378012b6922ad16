/*
 * Shows a finished car order. init reads the order id from the launching intent's extras and calls
 * loadData, which queues an OrderBiz.orderDetail request on RequestExecutor. On success the
 * response data is parsed with Gson into OrderBean and its order is kept in mOrderDetail.
 * notifyView then fills the labelled fields from it, and the loading dialog is dismissed in the
 * same UIUtils.post. A parse error or a failed request shows a toast and closes the screen, so the
 * views are filled only after a detail object was obtained.
 */
package cn.alrarex.app.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Read-only screen: unlike OrderInfo2Activity it has no click handlers or pull-to-refresh, so the
 * data is loaded once per creation.
 */
public class OrderCompleteActivity extends BaseActivity {

    @ViewInject(R.id.iv_car)
    private ImageView mIvCar;
    @ViewInject(R.id.tv_car_name)
    private TextView mTvCarName;
    @ViewInject(R.id.tv_car_name_top)
    private TextView mTvCarNameTop;
    @ViewInject(R.id.tv_car_style)
    private TextView mTvCarStyle;
    @ViewInject(R.id.tv_tv_car_style_top)
    private TextView mTvCarStyleTop;
    @ViewInject(R.id.tv_price_mine)
    private TextView mTvPriceMine;
    @ViewInject(R.id.tv_price_guidance)
    private TextView mTvPriceGuidance;
    @ViewInject(R.id.tv_total_price_middle)
    private TextView mTvTotalMoney;
    @ViewInject(R.id.tv_buy_num)
    private TextView mTvBuyNum;
    @ViewInject(R.id.tv_outside_color)
    private TextView mTvOutsideColor;
    @ViewInject(R.id.tv_inside_color)
    private TextView mTvInsideColor;
    @ViewInject(R.id.tv_order_id)
    private TextView mTvOrderId;
    @ViewInject(R.id.tv_order_status)
    private TextView mTvOrderStatus;
    @ViewInject(R.id.tv_complete_time)//完成时间
    private TextView mTvCompleteTime;
    @ViewInject(R.id.tv_prepay_single)
    private TextView mTvPrepaySingle;
    @ViewInject(R.id.tv_prepay_amount)
    private TextView mTvPrepayAmount;
    @ViewInject(R.id.tv_balance_amount)
    private TextView mTvBalanceAmount;
    /**
     * Set only in onSuccess; notifyView reads it and assumes it is non-null.
     */
    private OrderBean.OrderDetail mOrderDetail;
    /**
     * Stays null if the activity was started without extras, and is then passed as-is to
     * OrderBiz.orderDetail and shown as the order number.
     */
    private String mOrderId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_complete;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Binds the @ViewInject fields to views of the layout from getContentViewId, so it must
        // run before any of them is used.
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOrderId = bundle.getString(getString(R.string.intent_order_id));
        }
        loadData();
    }

    private void notifyView() {
        mTvCarName.setText(mOrderDetail.carModel);
        mTvCarNameTop.setText(mOrderDetail.carModel);
        mTvCarStyle.setText(mOrderDetail.carName);
        mTvCarStyleTop.setText(mOrderDetail.carName);
        // Amounts are in 万 (ten thousand yuan): a price of 12.5 becomes "￥12.50万", with the number
        // enlarged twice by the nested big tags and all three parts in the same colour.
        Spanned carPrice = Html.fromHtml("<font color=\"#EC5D29\">￥</font><big><big><font color=\"#EC5D29\">"
                + String.format("%.2f", mOrderDetail.price) + "</font></big></big>" +
                "<font color=\"#EC5D29\">万</font>");
        mTvPriceMine.setText(carPrice);
        // The guide price is shown struck through beside the actual price; ANTI_ALIAS_FLAG is
        // included because setPaintFlags replaces the whole flag set.
        mTvPriceGuidance.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTvPriceGuidance.setText("￥" + String.format("%.2f", mOrderDetail.guidePrice) + "万");
        mTvBuyNum.setText(mOrderDetail.number + "台");
        mTvOutsideColor.setText(mOrderDetail.carOutsideColor);
        mTvInsideColor.setText(mOrderDetail.carInsideColor);
        // The total is unit price times quantity, e.g. 12.5 × 2 → "￥25.00万".
        mTvTotalMoney.setText("￥" + String.format("%.2f", mOrderDetail.price * mOrderDetail.number) + "万");
        // Loading into a SimpleTarget means the drawable is set by hand in onResourceReady rather
        // than by binding Glide to the ImageView.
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
        // doneTime is turned into text by LocalUtils.time2Date with a pattern precise to the
        // second.
        mTvCompleteTime.setText("确认时间 " + LocalUtils.time2Date(mOrderDetail.doneTime, "yyyy-MM-dd HH:mm:ss"));
        mTvOrderStatus.setText(mOrderDetail.statusText);
        // prepayPrice is per car in 万, so it is multiplied by 10000 and rounded to whole yuan: 0.5
        // → "5000元"; the deposit and balance totals below stay in 万 with two decimals.
        mTvPrepaySingle.setText(String.format("%.0f", mOrderDetail.prepayPrice * 10000) + "元");
        mTvPrepayAmount.setText(String.format("%.2f", mOrderDetail.prepayAmount) + "万");
        mTvBalanceAmount.setText(String.format("%.2f", mOrderDetail.balanceAmount) + "万");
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
                    // Any exception from parsing or from reading orderBean.order is caught below,
                    // which shows a format-error toast and closes the screen.
                    OrderBean orderBean = gson.fromJson(responseBean.getData(), OrderBean.class);
                    mOrderDetail = orderBean.order;
                    // notifyView and the dismissal are posted together, so the dialog stays up
                    // until the fields are filled.
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyView();
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderCompleteActivity.this, getString(R.string.error_net_data_format));
                    finish();
                }

            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // The server's message is shown as-is, then the screen closes because it has
                // nothing to display.
                ToastUtil.showToast(OrderCompleteActivity.this, responseBean.getMsg());
                finish();
            }
        });
    }
}
