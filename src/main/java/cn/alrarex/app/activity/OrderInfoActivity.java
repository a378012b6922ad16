/*
 * Shows the order screen for one car and creates the order. The car id comes from the launching
 * intent, and loadData fetches the car's details in the background. The UI update runs on the main
 * thread through UIUtils.post and fills mCarInfoBean, the unit price and the stock limit. The plus
 * and minus buttons and the quantity field change carNumber, and each change goes through
 * updateTotalPrice to redraw the count, total and deposit. commitOrder sends the id and count and
 * then replaces this screen with OrderInfo2Activity.
 */
package cn.alrarex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.CarDetailBean;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.OrderBean;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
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

public class OrderInfoActivity extends BaseActivity implements View.OnLayoutChangeListener{

    /**
     * Views are bound by ViewUtils.inject in init, so they stay null until that call.
     */
    @ViewInject(R.id.title_car_information)
    private TitleView mTitleView;                  //标题
    @ViewInject(R.id.srl_order_info)
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新控件
    @ViewInject(R.id.ll_order_info_root)
    private LinearLayout mLlRoot;                  //根布局

    @ViewInject(R.id.iv_car)
    private ImageView mIvCar;
    @ViewInject(R.id.tv_price_mine)
    private TextView  mTvPriceMine;
    @ViewInject(R.id.tv_prepay_single)
    private TextView  mTvPrepaySingle;
    @ViewInject(R.id.tv_car_name)
    private TextView  mTvCarName;
    @ViewInject(R.id.tv_car_style)
    private TextView  mTvCarStyle;
    @ViewInject(R.id.tv_outside_color)
    private TextView  mTvOutsideColor;
    @ViewInject(R.id.tv_inside_color)
    private TextView  mTvInsideColor;
    @ViewInject(R.id.edt_car_number)
    private EditText  mEdtCarNumber;
    @ViewInject(R.id.tv_total_price_middle)
    private TextView  mTvTotalPriceMiddle;
    @ViewInject(R.id.tv_total_price_bottom)
    private TextView  mTvTotalPriceBottom;

    /**
     * Read once from the intent extras; it stays null if no extras were passed.
     */
    private String mCarId;                         //CarId

    /**
     * Kept between 1 and maxNumber by plus, minus and the keyboard-close check.
     */
    private int carNumber = 1;                     //购车数量
    /**
     * In units of 万 (ten thousand yuan), as the "万" suffix shows; it stays 0 until details load.
     */
    private double singleCarPrice = 0;             //单车车商价
    private double totalCarPrice;                  //金额

    /**
     * Stays 1 until notifyView copies the stock, so plus has no effect before the first load.
     */
    private int maxNumber = 1;                     //最大可购买库存
    private CarInfoBean mCarInfoBean;              //车详情

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        // Watching the root layout's size is how onLayoutChange detects the soft keyboard closing.
        mLlRoot.addOnLayoutChangeListener(this);
        Bundle bundle = getIntent().getExtras();   //获取通过意图传递的数据
        if (bundle != null) {
            mCarId = bundle.getString(getString(R.string.intent_car_id));
        }

        //设置刷新控件属性
        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because loadingDialog shows progress
                // instead.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });

        loadData();
    }

    //更新界面
    private void notifyView() {
        //根据登录用户类型选读车商价或是内部员价
        singleCarPrice = "2".equals(LocalUtils.getString(this, "verify_status", ""))
                            ? mCarInfoBean.innerPrice : mCarInfoBean.garagePrice;
        // Only the number is enlarged; the currency sign and unit stay normal size. For example,
        // 12.3 shows as ￥12.30万.
        Spanned spanned = Html.fromHtml("<font color=\"#EC5D29\">￥</font>" +
                                        "<big><big><font color=\"#EC5D29\">" +
                                        String.format("%.2f", singleCarPrice) +
                                        "</font></big></big><font color=\"#EC5D29\">万</font>");
        mTvPriceMine.setText(spanned);
        Glide.with(this)
                .load(mCarInfoBean.cover)
                .error(R.mipmap.weixianshi)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mIvCar.setImageDrawable(resource);
                    }
                });
        // 定金
        mTvPrepaySingle.setText(String.format("%.0f", mCarInfoBean.prepayPrice * 10000.0) + "元");
        // 车系名称
        mTvCarName.setText(mCarInfoBean.modelName);
        // 型号
        mTvCarStyle.setText(mCarInfoBean.name);
        // 外色
        mTvOutsideColor.setText(mCarInfoBean.outsideColor);
        // 内饰
        mTvInsideColor.setText(mCarInfoBean.insideColor);
        // 可购买的量
        maxNumber = mCarInfoBean.stock;
        // This applies the new price and stock to the current count. The count itself is not
        // clamped here.
        updateTotalPrice();
    }


    //联网拉取车详情
    private void loadData() {
        loadingDialog.show();
        // sendRequest runs off the main thread, so every view change in the callbacks is posted
        // through UIUtils.post.
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return OrderBiz.initOrder(mCarId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                try {
                    Gson gson = new Gson();
                    CarDetailBean carDetailBean = gson.fromJson(response.getData(), CarDetailBean.class);
                    // A reply without carInfo takes the same error path as malformed JSON, which
                    // keeps notifyView from running on a null bean.
                    if (carDetailBean.carInfo == null) throw new JsonParseException("no carInfo");
                    mCarInfoBean = carDetailBean.carInfo;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyView();
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderInfoActivity.this, getString(R.string.error_net_data_format));
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtil.showToast(OrderInfoActivity.this, response.getMsg());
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
        return R.layout.activity_order_info;
    }

    /**
     * 提交订单，确定金额
     * @param view
     */
    @OnClick(R.id.btn_commit_order)

    public void commitOrder(View view) {
        // On success the dialog is not dismissed here, because the activity finishes when it
        // navigates away.
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // The count is sent as a string, for example "2".
                return OrderBiz.createOrder(mCarId, carNumber + "");
            }

            @Override
            public void onSuccess(ResponseBean response) {
                try {
                    // This broadcast tells any listener for "refresh_order_list" that a new order
                    // exists. It is sent before the reply is parsed.
                    sendBroadcast(new Intent("refresh_order_list"));

                    Gson gson = new Gson();
                    OrderBean orderBean = gson.fromJson(response.getData(), OrderBean.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_order_id), orderBean.orderId);//传递订单Id
                    // This screen is finished, so Back from the next screen skips this order form.
                    IntentUtil.gotoActivityAndFinish(OrderInfoActivity.this, OrderInfo2Activity.class, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderInfoActivity.this, getString(R.string.error_net_data_format));
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtil.showToast(OrderInfoActivity.this, response.getMsg());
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
     * plus sign
     * @param view
     */
    @OnClick(R.id.iv_plus)
    public void plus(View view){
        // If carNumber is already at the stock limit, nothing changes, including the display.
        if (carNumber < maxNumber) {
            carNumber++;
            updateTotalPrice();
        }
    }

    /**
     * minus sign
     * @param view
     */
    @OnClick(R.id.iv_minus)
    public void minus(View view) {
        if (carNumber > 1) {
            carNumber--;
        }
        // This runs even when the count is already 1, so a stale entry in the edit field is
        // redrawn as the real count.
        updateTotalPrice();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //oldBottom和bottom是onLayoutChange之前和之后的底部坐标，两者相减的绝对值如果大于屏幕高度的三分之一，认为是软键盘弹出或收起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > getWindowManager().getDefaultDisplay().getHeight()/3) ){

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > getWindowManager().getDefaultDisplay().getHeight()/3)){

            //软键盘收起时，检查下输入框的数字是否满足要求
            String number = mEdtCarNumber.getText().toString();
            // An empty field or a zero resets the count to 1. A value above the stock is clamped to
            // maxNumber.
            if (!TextUtils.isEmpty(number) && Integer.parseInt(number) != 0) {
                if (Integer.parseInt(number) > maxNumber) {
                    carNumber = maxNumber;
                } else {
                    carNumber = Integer.parseInt(number);
                }
            } else {
                carNumber = 1;
            }

            // This writes the clamped value back, so typing 5 with a stock of 3 leaves "3" in the
            // field.
            updateTotalPrice();
        }
    }

    private void updateTotalPrice(){
        // Rewriting the field on every update keeps it in step with carNumber. The cursor is then
        // moved to the end so further typing appends.
        mEdtCarNumber.setText(carNumber + "");
        Editable etext = mEdtCarNumber.getText();
        Selection.setSelection(etext, etext.length());

        // For example, 2 cars at 12.3 give 24.6, shown as ￥24.60万.
        totalCarPrice = carNumber * singleCarPrice;
        String formatTotal = String.format("%.2f", totalCarPrice);
        mTvTotalPriceMiddle.setText("￥" + formatTotal + "万");
        // The deposit scales with the count: a prepayPrice of 0.5 and 2 cars give 10000元. Before
        // any load it shows 0元.
        mTvTotalPriceBottom.setText("应付订金：￥" + String.format("%.0f", (mCarInfoBean == null ? 0 : mCarInfoBean.prepayPrice) * 10000.0 * carNumber) + "元");
    }
}
