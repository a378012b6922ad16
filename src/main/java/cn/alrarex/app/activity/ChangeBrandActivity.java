/*
 * Shows the dealer brand passed in by the caller in an edit box and, on confirm, sends the edited
 * text to the server as a queued request task. The confirm handler shows the loading dialog before
 * queueing the task. Success shows a toast and finishes the screen; failure shows the server's
 * message and dismisses the dialog through a posted runnable.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.biz.UserBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改经销品牌
 */
public class ChangeBrandActivity extends BaseActivity {

    @ViewInject(R.id.brand)
    private EditText mEtBrand;


    @Override
    protected void init(Bundle savedInstanceState) {

        // xUtils fills the @ViewInject fields and binds the @OnClick handler here, so this must
        // run before mEtBrand is read just below.
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();

        // The launching intent must carry extras; its "brand" entry prefills the field so the user
        // edits the current value.
        mEtBrand.setText(bundle.getString("brand"));

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_brand;
    }


    @OnClick(R.id.btn_confirm)
    public void changeConfirm(View view){
        // The text is read on the click and kept final so the background sendRequest sends exactly
        // what was on screen at that moment.
        final String brand = mEtBrand.getText().toString();
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return UserBiz.changeBrand(brand);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                ToastUtil.showToast(ChangeBrandActivity.this, "品牌信息修改成功");
                finish();

            }

            @Override
            public void onFail(ResponseBean bean) {
                // The dialog is dismissed only on failure, from a runnable handed to UIUtils.post
                // rather than directly inside this callback.
                ToastUtil.showToast(ChangeBrandActivity.this, bean.getMsg());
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
