/*
 * Renders a Weex page whose asset path and title come from intent extras. onCreate normalizes the
 * path, sets up the title bar, builds the render data from a default apiBaseUrl, a userInfo built
 * from stored verify_status unless one is passed, and every extra. It then starts an async render
 * on a WXSDKInstance. When the page view is created it is added to the frame and the loading
 * dialog is dismissed. The resume, pause, stop and destroy callbacks are forwarded to the
 * instance.
 */
package cn.alrarex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.view.TitleView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

public class TestActivity extends BaseActivity implements IWXRenderListener {
    private FrameLayout frameLayout;
    private String mUrl;
    private String id;
    WXSDKInstance mWXSDKInstance;//请注意防止内存泄漏，在onDestroy时销毁实例。
    private String mTitle;
    public TitleView mTitleView;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);//注解框架初始化
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取界面转的传递过来的值
        Bundle bundle = getIntent().getExtras();
        // Without both the title and the URL extra, onCreate returns before any layout or instance
        // setup, which is why the lifecycle methods check mWXSDKInstance for null.
        if (bundle != null && bundle.containsKey(getString(R.string.intent_title)) && bundle.containsKey(getString(R.string.intent_url))) {
            mTitle = bundle.getString(getString(R.string.intent_title));
            String url = bundle.getString(getString(R.string.intent_url));

            // A leading "//" gets "http:" prepended, e.g. "//a.example/a.js" becomes
            // "http://a.example/a.js"; any other leading "/" gets "file", e.g. "/a.js" becomes
            // "file/a.js".
            if (url.startsWith("//")) {
                mUrl = "http:" + url;
            } else if (url.startsWith("/")) {
                mUrl = "file" + url;
            } else {
                mUrl = url;
            }
            // This checks the raw extra, not mUrl. Every "http:file" in it is removed, so
            // "http:file/a.js" becomes "/a.js".
            if (url.startsWith("http:file")) {
                mUrl = url.replace("http:file", "");
            }
        } else {
            return;
        }

        setContentView(R.layout.activity_test);//设置布局

        frameLayout = (FrameLayout) findViewById(R.id.weex_member);
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);

        //标题栏的显示
        mTitleView = (TitleView) findViewById(R.id.title_test);
        // Only these two titles get a left click that goes to HostActivity. Any other title keeps
        // TitleView's own left behaviour.
        if (mTitle.equals("我的车源") || mTitle.equals("我的寻车")) {
            mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
                @Override
                public void onRightClick(TextView tvRight, ImageView ivRight) {
                }

                @Override
                public void onLeftClick(View view, Activity activity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activitySource", "shopWaitAndit");
                    IntentUtil.gotoActivity(TestActivity.this, HostActivity.class, bundle);
                }
            });
        }
        mTitleView.setTitle(mTitle);
        mTitleView.setRightStatus(true);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("apiBaseUrl", "http://api.shop.example");
        //未传入userInfo时使用本地保存的认证状态
        if (!bundle.containsKey("userInfo")) {
            UserBean userBean = new UserBean();
            // With no stored verify_status the user counts as not verified (-1).
            userBean.setVerifyStatus(Integer.parseInt(LocalUtils.getString(this, "verify_status", "-1")));
            jsonObject.put("userInfo", userBean);
        }

        // Every extra is copied in after the defaults, so an extra with the same key, such as
        // apiBaseUrl, replaces the default.
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                jsonObject.put(key, bundle.get(key));
            }
        }
        // Stays on screen until onViewCreated dismisses it.
        loadingDialog.show();
        System.out.println(jsonObject.toJSONString());
        // The asset text at mUrl is the template, and the JSON string is passed as the initial
        // data. APPEND_ASYNC renders it without blocking onCreate.
        mWXSDKInstance.render("WXSample", WXFileUtils.loadAsset(mUrl, this), null, jsonObject.toJSONString(), WXRenderStrategy.APPEND_ASYNC);
    }


    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Puts the Weex view into the weex_member frame, then ends the loading shown in onCreate.
        frameLayout.addView(view);
        loadingDialog.dismiss();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

}
