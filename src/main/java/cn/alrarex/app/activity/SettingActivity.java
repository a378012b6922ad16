package cn.alrarex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置: logging out clears the stored uid (so the next launch goes to login), sends "logout"
 * (HostActivity closes on it) and opens the login screen.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @OnClick(R.id.btn_logout)
    public void logout(View view) {
        LocalUtils.putString(this, "uid", "");
        sendBroadcast(new Intent("logout"));
        IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
    }
}
