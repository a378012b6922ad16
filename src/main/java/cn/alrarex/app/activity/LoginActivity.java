/*
 * Logs a user in with a phone number and an SMS verification code. init may clear the stored uid,
 * warns when notifications are off and builds the countdown thread that getVerification queues
 * alongside the code request. login validates the two fields, sends them with a notification flag,
 * and on a parsed user registers push, binds a push alias, signs in analytics, stores the user
 * fields through LocalUtils and opens either CertificationActivity or HostActivity. The back key
 * must be pressed twice within one second to quit.
 */
package cn.alrarex.app.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.biz.LoginBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 登录
 */

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.edt_phone_number)
    private EditText mEdtPhoneNumber;

    @ViewInject(R.id.edt_verification_code)
    private EditText mEdtVerificationCode;

    @ViewInject(R.id.tv_verification_code)
    private TextView mTvVerificationCode;

    @ViewInject(R.id.tv_private)
    private TextView mTvPrivate;

    private Thread mTimeThread;
    /**
     * Countdown seconds shared by the UI thread (reset in getVerification, zeroed in its onFail)
     * and the countdown thread; the atomic makes writes from either side visible to the other.
     */
    final AtomicInteger second = new AtomicInteger(60);

    @Override
    protected void init(Bundle savedInstanceState) {

        ViewUtils.inject(this);

        // 是否清除uid
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // When the flag is set, uid is stored as an empty string rather than removed.
            boolean isClear = extra.getBoolean(getString(R.string.intent_clear_uid));
            if (isClear) {
                LocalUtils.putString(this, "uid", "");
            }
        }

        //判断是否开启了通知权限
        boolean mNotificationEnabled = LocalUtils.isNotificationEnabled(this);
        if (!mNotificationEnabled) {
            ToastUtil.showToast(this, "开启通知，接收最新资讯");
        }
        LogUtils.out("通知权限" + (mNotificationEnabled ? "开启" : "关闭"));

        // Each pass posts the remaining seconds, sleeps one second, then decrements; starting at
        // 60 the label shows 60 down to 1 over about a minute, then the loop exits at 0 and the
        // button text and clickability are restored.
        mTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                while (second.get() >= 1) {
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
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
        // requestWindowFeature must happen before the content view is set, so it sits here, where
        // the base class asks for the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_login;
    }

    @OnClick(R.id.btn_login)
    public void login(View view) {

        final String phoneNumber = mEdtPhoneNumber.getText().toString();
        final String verificationCode = mEdtVerificationCode.getText().toString();

        // Phone is checked before the code, so only one toast appears per tap.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(this, "请输入手机号");
        } else if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.showToast(this, "请输入验证码");

        } else {

            loadingDialog.show();
            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    // The third argument is "1" when notifications are enabled and "0" otherwise,
                    // read when the request is sent.
                    return LoginBiz.login(phoneNumber, verificationCode, LocalUtils.isNotificationEnabled(LoginActivity.this) ? "1" : "0");
                }

                @Override
                public void onSuccess(ResponseBean bean) {
                    try {

                        UserBean userBean = new Gson().fromJson(bean.getData(), UserBean.class);
                        // Gson returns null for empty data, which is treated as malformed and sent
                        // to the catch below.
                        if (userBean == null) throw new JsonSyntaxException("no user");

                        final PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);

                        // Push registration runs on its own thread; the device token is saved with
                        // the application context, which stays valid after this activity finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                /** 注册推送服务 */
                                mPushAgent.register(new IUmengRegisterCallback() {
                                    @Override
                                    public void onSuccess(String deviceToken) {
                                        LogUtils.out("deviceToken：" + deviceToken);
                                        LocalUtils.putString(MyApplication.getContext(), "device_token", deviceToken);
                                    }

                                    @Override
                                    public void onFailure(String s, String s1) {

                                    }
                                });
                            }
                        }).start();

                        // Binds the user's uid as an alias of type RRCK_USER; the result is only
                        // logged.
                        mPushAgent.addExclusiveAlias(userBean.getUid(), "RRCK_USER", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {
                                LogUtils.out("注册是否成功：" + b);
                            }
                        });

                        mPushAgent.setDebugMode(true);

                        MobclickAgent.setScenarioType(LoginActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
                        MobclickAgent.onProfileSignIn(userBean.getUid());

                        int verifyStatus = userBean.getVerifyStatus();
                        // Values are stored as strings via concatenation, so a null salt or uid
                        // becomes the text null.
                        LocalUtils.putString(LoginActivity.this, "verify_status", "" + verifyStatus);
                        LocalUtils.putString(LoginActivity.this, "salt", "" + userBean.getSalt());
                        LocalUtils.putString(LoginActivity.this, "uid", "" + userBean.getUid());
                        LocalUtils.putString(LoginActivity.this, "phone", phoneNumber);

                        // Verify status -1 or -2 leads to certification with a came-from-login
                        // flag; any other status goes to HostActivity, and both calls finish this
                        // screen.
                        if (-1 == verifyStatus || -2 == verifyStatus) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.is_come_from_login), true);
                            IntentUtil.gotoActivityAndFinish(LoginActivity.this, CertificationActivity.class, bundle);
                        } else {
                            IntentUtil.gotoActivityAndFinish(LoginActivity.this, HostActivity.class);
                        }


                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.error_net_data_format));
                    }

                    // Posted after the try/catch, so the dialog is dismissed whether or not
                    // parsing succeeded.
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFail(ResponseBean bean) {
                    LogUtils.out(bean.getMsg());
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    // The failure message is shown after the dismiss is queued.
                    ToastUtil.showToast(LoginActivity.this, bean.getMsg());
                }
            });


        }
    }


    @OnClick(R.id.tv_verification_code)
    public void getVerification(View view) {

        // Reset happens before the phone check, so the counter goes back to 60 even when no number
        // is entered.
        second.set(60);
        final String phoneNumber = mEdtPhoneNumber.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(this, "请输入手机号");
        } else {
            // The label stays unclickable until the countdown thread restores it.
            mTvVerificationCode.setClickable(false);
            // The countdown starts together with the code request, not after it succeeds.
            RequestExecutor.addTask(mTimeThread);
            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    return LoginBiz.getVerification(phoneNumber);
                }

                @Override
                public void onSuccess(ResponseBean bean) {
                }

                @Override
                public void onFail(ResponseBean bean) {
                    ToastUtil.showToast(LoginActivity.this, bean.getMsg());
                    // Zeroing ends the countdown loop after its current one-second sleep, so the
                    // button becomes clickable again within about a second.
                    second.set(0);
                }
            });


        }
    }

    @OnClick(R.id.tv_private)
    public void getPrivate(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.intent_title), "隐私声明");
        bundle.putString(getString(R.string.intent_url), "http://www.carstore.example/app/privacy.html");

        // Opens the privacy statement in CustomWebActivity, passing the title and page address as
        // extras.
        IntentUtil.gotoActivity(LoginActivity.this, CustomWebActivity.class, bundle);
    }


    /**
     * Double-back exit: isQuit marks a first press, and mTimer clears it one second later.
     */
    private boolean isQuit = false;
    private Timer mTimer = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A second press inside the window finishes the activity and ends the process.
            if (isQuit) {
                finish();
                System.exit(0);
            } else {
                isQuit = true;
                ToastUtil.showLongToast(this, UIUtils.getString(R.string.exit_program));

                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };

                // After 1000 ms the flag resets, so presses more than a second apart only repeat
                // the toast.
                mTimer.schedule(tt, 1000);
            }
        } else {
            // Other keys get default handling; the back key is always consumed by returning true
            // below.
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread and drops any pending reset task once the screen is
        // gone.
        mTimer.cancel();
    }
}
