/*
 * Collects a shop's name, contact, mobile, region and address, and submits them for review.
 * onStart pre-fills the mobile number from VerifyBiz.getVerify. When a "shop" extra is passed, all
 * five fields are then filled from it, so its mobile replaces the pre-filled one. The region comes
 * from a bottom address popup. Submitting checks the fields, sends them with
 * ShopManageBiz.commitVerify on RequestExecutor, and on success opens ShopWaitAnditActivity with
 * activityName "register".
 */
package cn.alrarex.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.bean.VerifyBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.biz.VerifyBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.ChangeAddressPopwindow;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShopRegisterActivity extends BaseActivity {

    @ViewInject(R.id.shop_name)
    private EditText et_name;
    @ViewInject(R.id.shop_contact)
    private EditText et_contact;
    @ViewInject(R.id.shop_mobile)
    private EditText et_mobile;
    /**
     * A TextView, not an EditText. It is only filled by the address popup or the shop extra.
     */
    @ViewInject(R.id.shop_region)
    private TextView et_region;
    @ViewInject(R.id.shop_address)
    private EditText et_address;
    //省市区
    @ViewInject(R.id.shop_region2)
    private LinearLayout shop_region2;

    @OnClick(R.id.shop_region2)
    public void shopRegister(View view) {

        ChangeAddressPopwindow mChangeAddressPopwindow = new ChangeAddressPopwindow(ShopRegisterActivity.this);
        mChangeAddressPopwindow.showAtLocation(shop_region2, Gravity.BOTTOM, 0, 0);

        // For a province "A", city "B" and area "C", the field shows "A B C" in black.
        mChangeAddressPopwindow.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String area) {
                et_region.setText(province + " " + city + " " + area);
                et_region.setTextColor(Color.BLACK);
            }
        });
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);

    }

    @Override
    protected void onStart() {
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        // The reply data is parsed into VerifyBean. When userVerify is absent the mobile field is
        // set to "".
        ResponseBean<VerifyBean> bean = VerifyBiz.getVerify();

        //json解析方式解析返回数据
        VerifyBean verifyBean = new Gson().fromJson(bean.getData(), VerifyBean.class);
        if (verifyBean != null) {
            et_mobile.setText(verifyBean.userVerify == null ? "" : verifyBean.userVerify.tel);
        }
        // This runs after the verify pre-fill, so a passed shop's mobile wins over the verify tel.
        if (bundle != null) {
            CarSourceBean.Shop shop = (CarSourceBean.Shop) bundle.getSerializable("shop");
            if (shop != null) {
                et_name.setText(shop.name);
                et_contact.setText(shop.contact);
                et_mobile.setText(shop.mobile);
                et_region.setText(shop.area);
                et_address.setText(shop.address);
            }
        }
        super.onStart();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_register;
    }


    @OnClick(R.id.shop_register_btn)
    public void uploadShopRegister(View view) {
        final String name = et_name.getText().toString();
        final String contact = et_contact.getText().toString();
        final String mobile = et_mobile.getText().toString();
        final String region = et_region.getText().toString();
        final String address = et_address.getText().toString();
        // If any of the five fields is empty, a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(contact) || TextUtils.isEmpty(mobile)
                || TextUtils.isEmpty(region) || TextUtils.isEmpty(address)) {
            ToastUtil.showToast(ShopRegisterActivity.this, "信息不全，请检查之后再提交");
        } else {
            // The address needs at least 5 characters. "abcd" is rejected and "abcde" passes.
            if (address.length() < 5) {
                ToastUtil.showToast(ShopRegisterActivity.this, "详细地址信息不能少于5位数");
                return;
            }

            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    return ShopManageBiz.commitVerify(name, contact, mobile, region, address);
                }

                @Override
                public void onSuccess(ResponseBean bean) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityName","register");//表明从注册界面跳转到微店等待审核界面
                    IntentUtil.gotoActivity(ShopRegisterActivity.this, ShopWaitAnditActivity.class,bundle);
                }

                @Override
                public void onFail(ResponseBean bean) {
                    // The server message is shown, then the inherited loadingDialog is dismissed
                    // on the UI thread.
                    ToastUtil.showToast(ShopRegisterActivity.this, bean.getMsg());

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

    @OnClick(R.id.shop_clause)
    public void shopClause(View view) {
        // Opens the terms page in CustomWebActivity. The title and URL keys come from string
        // resources, the same keys TestActivity reads.
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.intent_title), "微店条款");
        bundle.putString(getString(R.string.intent_url), "http://shop-terms.example/index.html");
        IntentUtil.gotoActivity(this, CustomWebActivity.class, bundle);
    }
}
