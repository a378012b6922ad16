/*
 * Provides a base screen that shows a web page in a WebView, with loading, error and success
 * states. init finds the views and builds the WebView through the overridable onSuccessView. It
 * then reads the title, URL and POST parameters from the intent in initGetData, and starts the
 * load with onLoadData. The WebView callbacks and the retry button set currentState, isError and
 * isLoading, and updateUI, posted to the main thread through safeUpdateUI, shows the view that
 * matches the state. The title bar's share and back actions choose their targets from the URL
 * paths kept in mCurrentUrl and mCarInfoUrl. These move between the shop's car list, car info and
 * advisory pages. Script on the page can show toasts through the JsAndroid object, which is
 * exposed as "android".
 */
package cn.alrarex.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.ShopManageActivity;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.TitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public abstract class BaseWebActivity extends BaseActivity {

    /**
     * The state values are only ever compared for equality with currentState.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_SUCCESS = 4;

    protected View mSuccessView;
    protected WebView mWebView;
    protected TitleView mTitleView;
    /**
     * Starts as STATE_LOADING, so the loading view shows until the first load succeeds or fails.
     */
    public int currentState = STATE_LOADING;
    /**
     * Blocks repeat retry clicks. It is set to true by the retry button and cleared in
     * onReceivedError.
     */
    private boolean isLoading = false;

    /**
     * @return 获取web界面的布局相关属性
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_web_base;
    }

    protected String mTitle = "";
    protected String mUrl = "";
    protected String mCurrentUrl = "";
    /**
     * The last car info page that finished loading. The back action on the advisory page returns
     * to it.
     */
    protected String mCarInfoUrl = "";
    /**
     * When this is non-empty, onLoadData sends a POST request with these bytes instead of a GET.
     */
    protected String mParams = "";
    private LinearLayout mLoadingView;
    private RelativeLayout mRlayout;
    private ImageView mIvLoading;
    private Button mBtnRetry;

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView = (TitleView) findViewById(R.id.title_base);

        mRlayout = (RelativeLayout) findViewById(R.id.rlayout_container);
        mBtnRetry = (Button) findViewById(R.id.btn_retry);
        mLoadingView = (LinearLayout) findViewById(R.id.ll_loading);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);

        // This must run before updateUI, which switches mSuccessView's visibility, and before
        // onLoadData, which uses mWebView.
        mSuccessView = onSuccessView();

        mRlayout.addView(mSuccessView);
        // Shows the loading view first, since currentState starts as STATE_LOADING.
        updateUI();
        // Reads mUrl and mParams before onLoadData needs them.
        initGetData();
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen back into the loading state before it loads again. isError is
                // cleared so a finished load can count as a success.
                if (!isLoading) {
                    isLoading = true;
                    isError = false;
                    currentState = STATE_LOADING;
                    safeUpdateUI();
                    onLoadData();
                }
            }
        });
        // Starts the first load once the views and the intent data are ready.
        onLoadData();
    }

    private void updateUI() {
        // The -1 makes the animated loading image loop without end.
        Glide.with(this).load(R.drawable.loading).into(new GlideDrawableImageViewTarget(mIvLoading, -1));
        // Only one of the loading view, the retry button and the page is visible for a given
        // state.
        mLoadingView.setVisibility(currentState == STATE_LOADING ? View.VISIBLE : View.GONE);
        mBtnRetry.setVisibility(currentState == STATE_ERROR ? View.VISIBLE : View.GONE);
        if (mSuccessView != null) {
            mSuccessView.setVisibility(currentState == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    protected View onSuccessView() {

        mWebView = new WebView(this);
        isError = false;
        mWebView.getSettings().setLoadsImagesAutomatically(true);  //支持自动加载图片
        // This client is replaced in onLoadData, so its alert handler is only in place until the
        // first load starts.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Returning true consumes long presses, so the WebView's default long-press action does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;  //禁用长按事件
            }
        });


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Page script reaches the JsAndroid methods as window.android, e.g.
        // android.onResult("ok").
        mWebView.addJavascriptInterface(new JsAndroid(), "android");

        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        mWebView.setWebViewClient(new WebViewClient() {
            // mCurrentUrl keeps the last link followed in this WebView. The back handlers pick their
            // target from it. Returning true keeps every link but tel: in this WebView, and tel:
            // links open the dialer.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                    mCurrentUrl = url;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // isError is set here before progress reaches 100, so onProgressChanged will not
                // mark the page a success. The page is then blanked and the retry button shown.
                isError = true;
                isLoading = false;
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                view.stopLoading();
                view.clearView();
                currentState = STATE_ERROR;
                safeUpdateUI();
                ToastUtil.showToast(BaseWebActivity.this, description + " 或者检查网络");
                LogUtils.out(errorCode);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // Each finished page sets the title bar from its path: car info pages store their
                // URL and turn the right action off, and advisory pages turn it on.
                if (url.contains("/shop/carInfo.htm")) {
                    mCarInfoUrl = url;
                    mTitleView.setRightStatus(false);
                }
                if (url.contains("/shop/advisory.htm")) {
                    mTitleView.setRightStatus(true);
                }
                // On every page but the car list, this replaces the title listener with one that
                // shares the finished page's URL. On a car list page, the listener from
                // initGetData stays in place.
                if (!url.contains("/shop/carList.htm")) {
                    mTitleView.setRightImg(TitleView.TITLE_RIGHT_IMG_SHARE);
                    mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
                        @Override
                        public void onRightClick(TextView tvRight, ImageView ivRight) {
                            UMWeb web = new UMWeb(url);
                            try {
                                // The share title uses mTitle, which onReceivedTitle has set to
                                // the current page's title.
                                web.setTitle("【特价车源】" + mTitle);//标题
                                web.setDescription("海量车源 一手渠道 供应集中 便捷服务");//描述
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new ShareAction(BaseWebActivity.this).withMedia(web)
                                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onStart(SHARE_MEDIA share_media) {
                                        }

                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            if (share_media != SHARE_MEDIA.SMS)
                                                ToastUtil.showToast(BaseWebActivity.this, "分享失败" + (throwable == null ? "" : "   " + throwable.getMessage()));
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {
                                        }
                                    }).open(new ShareBoardConfig().setIndicatorVisibility(false));
                        }

                        @Override
                        public void onLeftClick(View view, Activity activity) {
                            // The back action follows the current path. From the car list it goes
                            // to ShopManageActivity, and from a car info page to the shop's car
                            // list. From an advisory page it goes back to the last car info page,
                            // and otherwise it uses the listener's default.
                            if (mCurrentUrl.contains("/shop/carList.htm")) {
                                IntentUtil.gotoActivity(BaseWebActivity.this, ShopManageActivity.class);
                            } else if (mCurrentUrl.contains("/shop/carInfo.htm")) {
                                // The shop id is the stored "uid", or an empty string if none is
                                // stored.
                                String shopId = LocalUtils.getString(MyApplication.getContext(), "uid", "");
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.intent_title), mTitle);
                                bundle.putString(getString(R.string.intent_url), "https://shop.example/shop/carList.htm?shopId=" + shopId);
                                bundle.putBoolean("rightImg", true);
                                IntentUtil.gotoActivity(BaseWebActivity.this, CustomWebActivity.class, bundle);
                            } else if (mCurrentUrl.contains("/shop/advisory.htm")) {
                                Bundle bundle = new Bundle();
                                bundle.putString(getString(R.string.intent_title), mTitle);
                                bundle.putString(getString(R.string.intent_url), mCarInfoUrl);
                                bundle.putBoolean("rightImg", true);
                                IntentUtil.gotoActivity(BaseWebActivity.this, CustomWebActivity.class, bundle);
                            } else {
                                super.onLeftClick(view, activity);
                            }
                        }
                    });
                }
            }
        });

        return mWebView;
    }

    public class JsAndroid {
        /**
         * Shows the page's message as a toast.
         */
        @JavascriptInterface
        public void onResult(String info) {
            ToastUtil.showToast(BaseWebActivity.this, info);
        }

        @JavascriptInterface
        public void onNoMoreMeg(String notice) {

            LogUtils.out("没有更多数据====>" + notice);
            ToastUtil.showToast(BaseWebActivity.this, notice);

        }
    }


    /**
     * Posting through UIUtils lets WebView callbacks and other threads ask for a UI refresh, while
     * updateUI itself runs on the main thread.
     */
    public void safeUpdateUI() {

        UIUtils.post(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    protected void initGetData() {
        // getExtras returns null for an intent with no extras, so this screen needs at least its
        // title and URL extras.
        Bundle extras = getIntent().getExtras();
        mTitle = extras.getString(getString(R.string.intent_title));
        mUrl = extras.getString(getString(R.string.intent_url));
        // mCurrentUrl starts at the opening URL, so the back action works before any link is
        // followed.
        mCurrentUrl = mUrl;
        mParams = extras.getString(getString(R.string.intent_params));
        boolean rightImg = extras.getBoolean("rightImg");

        // With rightImg the title bar shares the shop's car list. Without it, the right action is
        // only set by setRightStatus(true).
        if (rightImg) {
            mTitleView.setRightImg(TitleView.TITLE_RIGHT_IMG_SHARE);
            mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
                @Override
                public void onRightClick(TextView tvRight, ImageView ivRight) {
                    // Fetches the shop on each click with page "1", on the pool; the share opens on
                    // the main thread. A failed answer shows its message. The data is parsed to
                    // CarSourceBean, and its shop id and name build the shared link and title.
                    RequestExecutor.addTask(new Runnable() {
                        @Override
                        public void run() {
                            // The network call runs on the RequestExecutor pool. Only its result
                            // is handed to the main thread.
                            final ResponseBean responseBean = ShopManageBiz.getShopCarSource("1", null);
                            UIUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only code 1 counts as success. Any other code shows the
                                    // server's message, and nothing is shared.
                                    if (1 != responseBean.getCode()) {
                                        ToastUtil.showToast(BaseWebActivity.this, responseBean.getMsg());
                                        return;
                                    }
                                    String data = responseBean.getData();
                                    Gson gson = new Gson();
                                    CarSourceBean carSourceBean = gson.fromJson(data, CarSourceBean.class);
                                    CarSourceBean.Shop shop = carSourceBean.shop;

                                    UMImage thumb = new UMImage(BaseWebActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                    // The shared link is the public car list of the shop from the
                                    // response, not the page on screen.
                                    String web_url = "https://shop.example/shop/carList.htm?shopId=" + shop.id;

                                    UMWeb web = new UMWeb(web_url);
                                    String title = "【" + shop.name + "】海量车源，特价大放送！";
                                    web.setTitle(title);//标题
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription("海量车源 一手渠道 供应集中 便捷服务");//描述

                                    new ShareAction(BaseWebActivity.this).withMedia(web)
                                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                                            .setCallback(new UMShareListener() {
                                                @Override
                                                public void onStart(SHARE_MEDIA share_media) {
                                                }

                                                @Override
                                                public void onResult(SHARE_MEDIA share_media) {
                                                }

                                                @Override
                                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                                    if (share_media != SHARE_MEDIA.SMS)
                                                        ToastUtil.showToast(BaseWebActivity.this, "分享失败" + (throwable == null ? "" : "   " + throwable.getMessage()));
                                                }

                                                @Override
                                                public void onCancel(SHARE_MEDIA share_media) {
                                                }
                                            }).open(new ShareBoardConfig().setIndicatorVisibility(false));
                                }
                            });
                        }
                    });
                }

                @Override
                public void onLeftClick(View view, Activity activity) {
                    // From the car list, back goes to ShopManageActivity. From any other page it
                    // opens the car list of the shop whose id is the stored "uid".
                    if (mCurrentUrl.contains("/shop/carList.htm")) {
                        IntentUtil.gotoActivity(BaseWebActivity.this, ShopManageActivity.class);
                    } else {
                        String shopId = LocalUtils.getString(MyApplication.getContext(), "uid", "");
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.intent_title), mTitle);
                        bundle.putString(getString(R.string.intent_url), "https://shop.example/shop/carList.htm?shopId=" + shopId);
                        bundle.putBoolean("rightImg", true);
                        IntentUtil.gotoActivity(BaseWebActivity.this, CustomWebActivity.class, bundle);
                    }
                }
            });
        } else {
            mTitleView.setRightStatus(true);
        }
        // With no title extra, the whole title bar is hidden.
        mTitleView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * 加载网页数据
     */
    protected void onLoadData() {
        // An empty or null mParams means a plain GET. Otherwise the string is sent as the POST
        // body in the platform's default charset.
        if (TextUtils.isEmpty(mParams)) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.postUrl(mUrl, mParams.getBytes());
        }
        // Each load gets a new client with its own loadSuccess flag. This way a retry can report
        // success again after an earlier load did.
        mWebView.setWebChromeClient(new WebChromeClient() {
            boolean loadSuccess = false;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // After the first success, later progress reports on the same client change
                // nothing.
                if (loadSuccess) {
                    return;
                }
                LogUtils.out(newProgress);
                //加载中100 and 未报错 加载成功
                if (newProgress >= 100 && !isError) {
                    loadSuccess = true;
                    currentState = STATE_SUCCESS;
                    safeUpdateUI();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 获取页面标题
                mTitle = title;
                mTitleView.setTitle(mTitle);
            }
        });
    }

    /**
     * Set by onReceivedError and cleared by onSuccessView and by the retry button.
     */
    protected boolean isError = false;


    @Override
    protected void onPause() {
        // Every pause reloads the current page in the WebView.
        mWebView.reload();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy is called on it.
        mRlayout.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
