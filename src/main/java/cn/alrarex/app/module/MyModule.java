/*
 * Weex module exposing native helpers to scripts: request signing, URL routing to an in-app web
 * page or a Weex page, order and logistics screens, a confirmed phone call, and a loading
 * indicator. Each method that needs an activity takes it from mWXSDKInstance's context. openURL
 * also fetches user info synchronously and stores it in the static mUserBean.
 * hideActivityIndicator uses the dialog stored by showActivityIndicator on the same instance.
 */
package cn.alrarex.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.OrderInfoActivity;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.UserBiz;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.ConfirmDialog;
import cn.alrarex.app.view.LoadingDialog;

import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class MyModule extends WXModule {

    /**
     * Static, so it is shared by all module instances. It is cleared before each fetch, so a
     * failed fetch passes null, never an earlier user.
     */
    private static UserBean mUserBean = null;
    public LoadingDialog loadingDialog;

    @JSMethod(uiThread = false)
    public void signatureParameters(Map map, JSCallback callback){
        try {
            System.out.println("执行前：：："+map);
            // 添加UID参数
            map.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            // 添加timestamp参数
            map.put("timestamp", System.currentTimeMillis() + "");
            // 拼接并生成token
            String token = new HmacSHA1Signature().getHmacSha1Token(map, LocalUtils.getString(MyApplication.getContext(),"salt",""));
            // 添加token值
            map.put("token", token);
        }catch (Exception e){
            e.printStackTrace();
        }
        System.out.println("执行后：：："+map);
        callback.invoke(map);
    }

    /**
     * Routes by URL shape. A path starting with "/" and containing ".html" opens as an asset in
     * CustomWebActivity, and other http(s) URLs not starting with "http:file" open there too.
     * Everything else becomes an implicit VIEW intent with the Weex category, limited to this
     * app's package.
     */
    @JSMethod(uiThread = false)
    public void openURL(String url,Map<String,Object> props,JSCallback callback){
        // 创建意图
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 设置
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory("com.taobao.android.intent.category.WEEX");
        // 当前内容
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (url.startsWith("/")&&url.contains(".html")){
            // 表示是本地文件，从assets中读取
            Bundle bundle = new Bundle();
            // title
            bundle.putString(UIUtils.getString(R.string.intent_title),props == null || props.get("title") == null ? null : props.get("title").toString());
            // url
            bundle.putString(UIUtils.getString(R.string.intent_url),"file:///android_asset/file"+url);
            // 跳转
            IntentUtil.gotoActivity(activity, CustomWebActivity.class,bundle);
        }else {
            if ((url.startsWith("http") || url.startsWith("https")) && !url.startsWith("http:file")) {
                // 表示是外部链接，使用内置网页打开
                Bundle bundle = new Bundle();
                // title
                bundle.putString(UIUtils.getString(R.string.intent_title), props == null || props.get("title") == null ? null : props.get("title").toString());
                // url
                bundle.putString(UIUtils.getString(R.string.intent_url), url);
                // 跳转
                IntentUtil.gotoActivity(activity, CustomWebActivity.class, bundle);
            } else {
                // 表示本地打开
                if (url.startsWith("/")) {// /a/b.c
                    // A root path such as "/a/b.js" becomes "http:filefile/a/b.js", the form the
                    // http test above excludes by its "http:file" check.
                    url = "http:file" + "file" + url;
                } else if (url.startsWith("//")) {// //a/b.c
                    url = "http:file" + "file" + url;
                }
                intent.setData(Uri.parse(url));
                // 是否携带参数
                Bundle bundle = new Bundle();
                // Every prop becomes a string extra via toString. "url" and "userInfo" are put
                // afterwards, so they override props with the same keys.
                if (props != null && props.size() > 0) {
                    for (String key : props.keySet()) {
                        bundle.putString(key, props.get(key).toString());
                    }
                }
                bundle.putString("url", url);
                // 需要获取用户信息UID
                // 获取用户信息
                ResponseBean info = UserBiz.getUserInfo();
                mUserBean = null;
                if (info != null) {
                    // Only code 1 with parseable data fills mUserBean; otherwise the userInfo
                    // extra is null.
                    if (1 == info.getCode()) {
                        // 成功
                        try {
                            Gson gson = new Gson();
                            mUserBean = gson.fromJson(info.getData(), UserBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                bundle.putSerializable("userInfo",mUserBean);
                // 加入意图
                intent.putExtras(bundle);
                // Limiting the package keeps the implicit intent from resolving to another app.
                intent.setPackage(activity.getPackageName());
                // 开始跳转
                activity.startActivity(intent);
            }
        }
    }

    @JSMethod(uiThread = false)
    public void createOrder(String carId){
        Activity activity = (Activity)mWXSDKInstance.getContext();
        // 携带id参数
        Bundle bundle = new Bundle();
        bundle.putString(UIUtils.getString(R.string.intent_car_id),carId);
        // Navigation goes through IntentUtil with the id bundle; nothing is returned to the
        // script.
        IntentUtil.gotoActivity(activity, OrderInfoActivity.class,bundle);
    }

    @JSMethod(uiThread = false)
    public void showLogistics(String orderId){
        // 当前内容
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // 传递orderId
        Bundle bundle = new Bundle();
        bundle.putString(UIUtils.getString(R.string.intent_order_id),orderId);
        // 跳转
        IntentUtil.gotoActivity(activity, LogisticsTrackActivity.class,bundle);
    }

    /**
     * Asks for confirmation first, showing the number. The call starts only on confirm and only if
     * CALL_PHONE is already granted; otherwise a toast asks the user to enable it, and no
     * permission request is made.
     */
    @JSMethod(uiThread = false)
    public void callTel(final String phone){
        // 当前界面是谁
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        // 打开弹窗
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setDialogContent(phone);
        // 设置文本
        confirmDialog.setButtonText("呼叫","取消");
        confirmDialog.show();
        confirmDialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                // The tel: URI is plain concatenation, so "123" dials tel:123.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 检测权限
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Consider calling
                    //    ActivityCompat#requestPermissions
                    ToastUtil.showToast(activity,"请打开应用拨打电话权限");
                }else{
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Borrows the host BaseActivity's dialog rather than creating one, so a host that is not a
     * BaseActivity fails the cast. The field is kept for hideActivityIndicator.
     */
    @JSMethod(uiThread = true)
    public void showActivityIndicator(){
        // 获取当前activity
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // 初始化加载动画
        loadingDialog = ((BaseActivity)activity).loadingDialog;
        loadingDialog.show();
    }

    @JSMethod(uiThread = true)
    public void hideActivityIndicator(){
        loadingDialog.dismiss();
    }
}
