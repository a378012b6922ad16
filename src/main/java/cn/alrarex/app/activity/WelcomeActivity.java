/*
 * Launch screen that decides where the app opens. init reads the version name and the notification
 * state, then branches on mUid. When mUid is non-empty it saves the device location and queues an
 * auto-login request, whose callbacks open HostActivity or LoginActivity. Otherwise it sets
 * StrictMode policies, fetches the server's version JSON when getAPNType returns 1 and may start
 * an update check, then opens FirstLoginActivity on a first launch or LoginActivity after a
 * one-second pause. The static helpers read the app's own PackageInfo, and getVersionName supplies
 * the string that is compared with the server's version.
 */
package cn.alrarex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.biz.WelcomeBiz;
import cn.alrarex.app.biz.net.NetWorkUtils;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.service.UpgradeVersionService;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.view.CustomVersionDialogActivity;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionDialogActivity;
import com.allenliu.versionchecklib.core.VersionParams;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected int getContentViewId() {
        return -1;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // verName is compared below with the server's android_version string, and only a match
        // skips the update check.
        String verName = getVersionName(this);//软件版本名
        System.out.println(verName);
        //通知权限检查
        boolean isNotificationEnabled = LocalUtils.isNotificationEnabled(this);
        if (!isNotificationEnabled){
            ToastUtil.showToast(this,"开启通知，接收最新资讯");
        }
        LogUtils.out("通知权限"+(isNotificationEnabled?"开启":"关闭"));
        //判断是否第一次登陆
        SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        // The key defaults to true, so a fresh install or cleared data counts as a first launch
        // until the branch below writes false.
        boolean isFirstIn = preferences.getBoolean("isFirstIn",true);
        // mUid comes from BaseActivity. Any non-empty value takes the auto-login path and skips
        // both the version check and the first-launch screen.
        if (!TextUtils.isEmpty(mUid)) {
            //免登陆接口调用
            try {
                //获取定位的经纬度
                Location location = LocalUtils.getLocation(this);
                // A null location or any failure in getLocation is caught below and only printed,
                // so the auto-login request is still queued. Each value is stored as the decimal
                // text of the double.
                LocalUtils.putString(this, "latitude",location.getLatitude()+"");
                LocalUtils.putString(this,"longitude",location.getLongitude()+"");
                LocalUtils.putString(this,"accuracy",""+location.getAccuracy());
                LogUtils.out("定位信息，经度："+location.getLatitude()+"   纬度："+location.getLongitude()+"   精度："+location.getAccuracy());
            }catch (Exception e){
                e.printStackTrace();
            }
            //自动登录接口
            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    // The notification state is sent to the server as "1" when enabled and "0"
                    // when not.
                    return WelcomeBiz.autoLogin(isNotificationEnabled ? "1" : "0");
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    UserBean userBean;
                    try {
                        // Data that parses to null is turned into a JsonSyntaxException, so it
                        // takes the same fallback as malformed JSON.
                        userBean = new Gson().fromJson(responseBean.getData(), UserBean.class);
                        if (userBean == null) throw new JsonSyntaxException("no user");
                        // verify_status is saved as text, for example "2", and
                        // CarSourceListAdapter reads it to choose between the inner price and the
                        // garage price.
                        LocalUtils.putString(WelcomeActivity.this, "verify_status", userBean.getVerifyStatus()+"");
                        // Statuses -1 and -2 send the user back to login with is_come_from_login
                        // set to true, and every other value opens HostActivity.
                        if (-1 == userBean.getVerifyStatus()|| -2==userBean.getVerifyStatus()) {
                            // 回到登录界面，并标记来自登录
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.is_come_from_login), true);
                            IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, LoginActivity.class, bundle);
                        } else {
                            IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, HostActivity.class);
                        }
                    } catch (JsonSyntaxException e) {
                        // Only a JSON syntax error, or data that is no user, is handled here. It
                        // shows the format error and the server message, then falls back to plain
                        // login.
                        e.printStackTrace();
                        ToastUtil.showToast(WelcomeActivity.this, getString(R.string.error_net_data_format));
                        LogUtils.out(responseBean.getMsg());
                        ToastUtil.showToast(WelcomeActivity.this, responseBean.getMsg());
                        IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, LoginActivity.class);
                    }
                }

                @Override
                public void onFail(ResponseBean responseBean) {
                    LogUtils.out(responseBean.getMsg());
                    ToastUtil.showToast(WelcomeActivity.this, responseBean.getMsg());
                    // A failed request shows the server message and falls back to plain login
                    // without the is_come_from_login flag.
                    IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, LoginActivity.class);
                }
            });
        } else {
            // These policies are set only on this path. The VM policy's penaltyDeath ends the
            // process when a leaked SQLite or closable object is detected.
            StrictMode.setThreadPolicy(new  StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // 探测网络

                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            // The version fetch runs only when getAPNType returns 1. For any other value the
            // update check is skipped and navigation follows straight away.
            if (NetWorkUtils.getAPNType(this)==1) {
                // After the fetch, vjson holds the server's android_version. If a step throws,
                // vjson keeps what it held at that point, either empty or the raw body, so it will
                // not equal verName and the update check starts.
                String vjson="";
                try {
                    URL url_version=new URL(System.getProperty("alrarex.version", "https://www.carshop.example/app/version.json"));
                    //绑定到此 URL 引用的资源的连接
                    URLConnection conn=url_version.openConnection();
                    // This runs on the UI thread, so a slow or unreachable host may hold the
                    // launch only this long, both together under the 5 s of an ANR.
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(2000);
                    //检索此 URLConnection 的输入流，以 gb2312 字符集读取；读完或出错都关闭输入流
                    try (InputStream is=conn.getInputStream();
                         BufferedReader br=new BufferedReader(new InputStreamReader(is,"gb2312"))) {
                        String str=null;
                        while((str=br.readLine())!=null)
                        {
                            vjson+=str;
                        }
                    }
                    JSONObject json=new JSONObject(vjson);
                    //服务器上的版本号
                    vjson=json.getString("android_version");

                } catch (Exception e) {
                    e.printStackTrace();
                }
//判断是否需要升级
                if (!verName.equals(vjson)) {
                    //注册
                    VersionParams.Builder builder = new VersionParams.Builder()
                            .setRequestUrl(System.getProperty("alrarex.version", "https://www.carshop.example/app/version.json"))
                            .setService(UpgradeVersionService.class);
                    // Any running UpgradeVersionService is stopped before AllenChecker starts a
                    // new check that is configured with the same service class.
                    stopService(new Intent(this, UpgradeVersionService.class));
                    //对话框样式
                    CustomVersionDialogActivity.customVersionDialogIndex = 3;
                    // setCustomDownloadActivityClass is called three times here, and the last call
                    // names CustomVersionDialogActivity.
                    builder.setCustomDownloadActivityClass(VersionDialogActivity.class);
                    CustomVersionDialogActivity.isCustomDownloading=false;//是否使用自定义下载界面
                    builder.setCustomDownloadActivityClass(VersionDialogActivity.class);
                    CustomVersionDialogActivity.isForceUpdate=false;//是否强制更新
                    builder.setCustomDownloadActivityClass(CustomVersionDialogActivity.class);

                    //设置是否静默下载
                    builder.setSilentDownload(false);
                    //设置是否强制重新下载
                    builder.setForceRedownload(false);
                    // The check uses the same version URL as the fetch above. The navigation below
                    // runs once this call returns.
                    AllenChecker.startVersionCheck(this, builder.build());
                }
            }

            if (isFirstIn) {
                // 如果是第一次，则跳转到首次登录界面
                SharedPreferences.Editor editor = getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isFirstIn",false);
                // commit writes synchronously, so the flag is stored before FirstLoginActivity
                // opens and the next launch takes the else branch.
                editor.commit();
                IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, FirstLoginActivity.class);
            } else {
                // The sleep blocks the thread that runs init for 1000 ms before LoginActivity
                // opens.
                SystemClock.sleep(1000);
                IntentUtil.gotoActivityAndFinish(WelcomeActivity.this, LoginActivity.class);
            }
        }
    }

    //得到版本名
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
    //得到版本号
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Looks up the PackageInfo for this app's own package name. On any exception it prints the
     * stack trace and returns null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
}
