/*
 * Hosts the main screen: a bottom RadioGroup switches among the home, car-source and self
 * fragments, kept in one array and shown or hidden in a shared container, with the title bar
 * visible only on the car-source tab. The fragments are created and loaded on a fresh start, or
 * looked up again when state is restored. Broadcast actions added in addFilterActions move between
 * tabs or close the screen, and two back presses within one second exit the process. A location
 * listener stores latitude, longitude and accuracy as strings, and it is removed in onDestroy.
 */
package cn.alrarex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.fragment.CarSourceFragment;
import cn.alrarex.app.fragment.HomeFragment;
import cn.alrarex.app.fragment.MyselfFragment;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.TitleView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */

public class HostActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.title_name)
    private TitleView mTvTitle;
    @ViewInject(R.id.rg_main)
    private RadioGroup mRgMain;
    //记录正在显示的Fragment
    private int mShowFragmentPosition = 0;
    //所有的Fragment
    private SupportFragment[] mFragments = new SupportFragment[3];

    private LocationListener mLocationListener;

    private String mLatitude;
    private String mLongitude;
    private String mAccuracy;

    private Boolean isMySelf = false;
    //是否需要关闭界面
    private boolean isQuit = false;

    private Timer mTimer = new Timer();

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        mRgMain.setOnCheckedChangeListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only an activitySource extra equal to "shopWaitAndit" opens the screen on the self
            // tab; no extras, or any other value, leaves the home tab.
            isMySelf = "shopWaitAndit".equals(bundle.get("activitySource"));
        }
        if (isMySelf) {
            // Checking a button fires onCheckedChanged, which sets the title bar and switches to
            // the matching fragment.
            mRgMain.check(R.id.rb_myself);
        } else {
            mRgMain.check(R.id.rb_home);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh start, so the three fragments are created and loaded
        // into fl_container together.
        if (savedInstanceState == null) {
            mFragments[0] = HomeFragment.newInstance();
            mFragments[1] = CarSourceFragment.newInstance();
            mFragments[2] = MyselfFragment.newInstance();
            if (isMySelf) {
                loadMultipleRootFragment(R.id.fl_container, 2,
                        mFragments[0],
                        mFragments[1],
                        mFragments[2]);
                // The position is recorded before switchFragment(2), so that call finds 2 == 2 and
                // does nothing; the index 2 given to loadMultipleRootFragment already chose the
                // visible fragment.
                mShowFragmentPosition = 2;
                //隐藏标题
                mTvTitle.setVisibility(View.GONE);
                switchFragment(2);
            } else {
                loadMultipleRootFragment(R.id.fl_container, 0,
                        mFragments[0],
                        mFragments[1],
                        mFragments[2]);
            }

        } else {
            // 状态恢复时，取回已存在的Fragment
            mFragments[0] = findFragment(HomeFragment.class);
            // On restore the fragments are found by class, so the array points at the instances
            // the system recreated rather than at new ones.
            mFragments[1] = findFragment(CarSourceFragment.class);
            mFragments[2] = findFragment(MyselfFragment.class);
        }

        //定位监听
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // Values are kept as strings by appending ""; a null location leaves the last
                    // stored values in place.
                    mLatitude = location.getLatitude() + "";
                    mLongitude = location.getLongitude() + "";
                    mAccuracy = location.getAccuracy() + "";
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
    }

    @Override
    protected int getContentViewId() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_host;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_home:
                //隐藏标题
                mTvTitle.setVisibility(View.GONE);
                switchFragment(0);
                break;
            case R.id.rb_car_source:
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setTitle("车源列表");
                //关闭标题的左箭头
                mTvTitle.setLeftStatus(false);
                switchFragment(1);
                break;
            case R.id.rb_myself:
                //隐藏标题
                mTvTitle.setVisibility(View.GONE);
                // When the screen was opened on the self tab, initData is skipped here.
                if(!isMySelf){
                    //默认登录返回不执行此方法
                    ((MyselfFragment)mFragments[2]).initData();
                }
                switchFragment(2);
                break;
        }
    }

    private void switchFragment(int position) {
        // Only a real change acts: the target fragment is shown, the current one hidden, and then
        // the position is updated.
        if (mShowFragmentPosition != position) {
            showHideFragment(mFragments[position], mFragments[mShowFragmentPosition]);
            mShowFragmentPosition = position;
        }
    }

    //添加过滤条件
    @Override
    protected void addFilterActions() {
        super.addFilterActions();
        // Every action added here is handled in onReceive below.
        filter.addAction("logout");
        filter.addAction("go_home");
        filter.addAction("sale");
        filter.addAction("lease");
        filter.addAction("source");
    }

    //广播接收者接收到广播
    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("logout".equals(intent.getAction())) {
            finish();
        } else if ("go_home".equals(intent.getAction())) {
            mRgMain.check(R.id.rb_myself);
        } else if ("sale".equals(intent.getAction()) ||
                "lease".equals(intent.getAction()) ||
                "source".equals(intent.getAction())) {
            mRgMain.check(R.id.rb_car_source);
        } else if (("").equals(intent.getAction())) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The first back press sets isQuit, shows a hint and schedules a reset after 1000 ms; a
        // second press inside that window finishes the screen and ends the process.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //退出界面，释放资源
            if (isQuit) {
                finish();
                System.exit(0);
            } else {
                isQuit = true;
                ToastUtil.showLongToast(this, UIUtils.getString(R.string.exit_program));

                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread once a second has passed, re-arming the
                        // first-press behaviour.
                        isQuit = false;
                    }
                };
                mTimer.schedule(tt, 1000);
            }
            result = true;
        } else {
            // Keys other than back keep their default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener and cancelling the timer here keeps no location updates or pending
        // isQuit reset running after the screen is gone.
        LocalUtils.removeLocationListener(this, mLocationListener);
        mTimer.cancel();
        super.onDestroy();
    }
}
