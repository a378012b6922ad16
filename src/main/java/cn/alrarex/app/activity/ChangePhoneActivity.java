/*
 * Lets the user request a verification code for a new phone number and then submit the number
 * together with that code. A countdown thread, built once in init, ticks the shared second counter
 * down from 60, shows the remaining seconds on the code label, and then restores the label and
 * makes it clickable again. Asking for a code resets the counter, disables the label, and queues
 * the countdown and the send-code request together. A failed send zeroes the counter so the
 * countdown ends early. Confirm sends the number and code and closes the screen on success.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 修改联系电话
 */
public class ChangePhoneActivity extends BaseActivity {

    @ViewInject(R.id.edt_phone_number)
    private EditText mEdtPhoneNumber;

    @ViewInject(R.id.edt_verification_code)
    private EditText mEdtVerificationCode;

    @ViewInject(R.id.tv_verification_code)
    private TextView mTvVerificationCode;

    private Thread mTimeThread;

    /**
     * Shared by the click handler, the request callbacks and the countdown thread, so it is
     * atomic. 60 is the length of the wait in seconds, and setting it to 0 from outside stops the
     * loop at its next check.
     */
    final AtomicInteger second = new AtomicInteger(60);

    @Override
    protected void init(Bundle savedInstanceState) {

        ViewUtils.inject(this);
        // This one Thread object is handed to RequestExecutor as a task on each code request; only
        // its run body, the countdown, matters.
        mTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace from 60: the label shows 60s, 59s down to 1s, one step per second. After
                // the decrement from 1 to 0 the loop exits and the label resets.
                while (second.get() >= 1) {
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // The counter is read when the posted runnable runs, not when it was
                            // posted, so the label shows the value current at that moment.
                            mTvVerificationCode.setText(second.get() + "s后再获取");
                        }
                    });
                    SystemClock.sleep(1000);
                    second.decrementAndGet();
                }
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvVerificationCode.setText("获取验证码");
                        mTvVerificationCode.setClickable(true);
                    }
                });
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_phone;
    }

    @OnClick(R.id.tv_verification_code)
    public void getVerification(View view) {
        // Reset before the empty check so that every accepted request starts a full 60-second
        // wait.
        second.set(60);
        final String phoneNumber = mEdtPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(this, "请输入手机号");
        } else {
            // The label stays unclickable until the countdown's final post makes it clickable
            // again, which blocks repeat requests during the wait.
            mTvVerificationCode.setClickable(false);
            RequestExecutor.addTask(mTimeThread);
            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    return UserBiz.changePhoneCode(phoneNumber);
                }

                @Override
                public void onSuccess(ResponseBean bean) {
                    ToastUtil.showToast(ChangePhoneActivity.this, "验证码已发送，请稍候");
                }

                @Override
                public void onFail(ResponseBean bean) {
                    ToastUtil.showToast(ChangePhoneActivity.this, bean.getMsg());
                    // Zeroing the counter ends the countdown within about one second, so the user
                    // can ask again without waiting out the full 60.
                    second.set(0);
                }
            });
        }
    }

    @OnClick(R.id.btn_confirm)
    public void changeConfirm(View view){
        final String phone = mEdtPhoneNumber.getText().toString();
        final String verify = mEdtVerificationCode.getText().toString();
        // On success the dialog stays up until finish() closes the screen; only the failure path
        // dismisses it.
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return UserBiz.changePhone(phone, verify);

            }

            @Override
            public void onSuccess(ResponseBean bean) {
                ToastUtil.showToast(ChangePhoneActivity.this, "手机号码修改成功");
                finish();
            }

            @Override
            public void onFail(ResponseBean bean) {
                ToastUtil.showToast(ChangePhoneActivity.this, bean.getMsg());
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
