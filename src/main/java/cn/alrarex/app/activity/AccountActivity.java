/*
 * Shows the account settings layout and, on a tap, opens the change-phone or change-brand screen
 * through xUtils click injection wired up in init.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.view.View;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.utils.IntentUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 账户设置: opens the change-phone and change-brand screens. The "brand" extra from
 * MyselfFragment is handed on to ChangeBrandActivity, which shows it.
 */
public class AccountActivity extends BaseActivity {

    private String mBrand;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        // The extra is read once in init. If it is absent, mBrand stays null and that null is put
        // into the bundle for ChangeBrandActivity.
        mBrand = getIntent().getStringExtra("brand");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account;
    }

    @OnClick(R.id.rl_change_phone)
    public void changePhone(View view) {
        IntentUtil.gotoActivity(this, ChangePhoneActivity.class);
    }

    @OnClick(R.id.rl_change_brand)
    public void changeBrand(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("brand", mBrand);
        IntentUtil.gotoActivity(this, ChangeBrandActivity.class, bundle);
    }
}
