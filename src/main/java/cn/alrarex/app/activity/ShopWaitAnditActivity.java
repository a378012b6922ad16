/*
 * Confirms that shop details were submitted for review. onStart sets the title, sets the title
 * bar's left status to false, shows the button and puts up the waiting message. The button opens
 * HostActivity with the activitySource extra that ShopManageActivity and TestActivity also use.
 */
package cn.alrarex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.view.TitleView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShopWaitAnditActivity extends BaseActivity {

    @ViewInject(R.id.wait_text)
    private TextView waitText;//提示的文本信息

    @ViewInject(R.id.wait_btn)
    private Button waitBtn;//点击跳转到HostActivity的按钮

    @ViewInject(R.id.shop_wait_andit_title)
    private TitleView titleView;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
    }

    @Override
    protected void onStart() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // These views are set in onStart, so they are set again each time the screen returns to
        // the foreground.
        titleView.setTitle("微店审核");
        titleView.setLeftStatus(false);
        waitBtn.setVisibility(View.VISIBLE);
        waitText.setText("成功提交资料,请耐心等待审核");
        titleView.setLeftStatus(false);
        super.onStart();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_wait_andit;
    }

    @OnClick(R.id.wait_btn)
    public void waitBtnClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("activitySource", "shopWaitAndit");
        IntentUtil.gotoActivity(ShopWaitAnditActivity.this, HostActivity.class, bundle);
    }


}
