/*
 * Weex module that drives a TestActivity host from script: showing and hiding its loading dialog,
 * setting the title bar text, and turning the title bar's right icon into a share button. Each
 * method casts the instance context to TestActivity and stores it in fields. hideActivityIndicator
 * relies on the dialog stored by a prior showActivityIndicator call.
 */
package cn.alrarex.app.module;

import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.view.LoadingDialog;
import cn.alrarex.app.view.TitleView;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Map;

/**
 * 控制界面的Module
 */

public class ViewModule extends WXModule {

    public LoadingDialog loadingDialog;
    public TestActivity activity;
    public TitleView mTitleView;

    /**
     * The host must be a TestActivity or the cast throws; the dialog reference is kept for the
     * hide call.
     */
    @JSMethod(uiThread = true)
    public void showActivityIndicator(){
        // 上下文
        activity = (TestActivity)mWXSDKInstance.getContext();
        // loading
        loadingDialog = activity.loadingDialog;
        // 显示
        loadingDialog.show();
    }

    @JSMethod(uiThread = true)
    public void hideActivityIndicator(){
        // 隐藏
        loadingDialog.dismiss();
    }

    /**
     * Looks up R.id.title_test on each call; the found view is kept in mTitleView, which
     * initShared also overwrites.
     */
    @JSMethod(uiThread = true)
    public void setTitle(String title){
        // 上下文
        activity = (TestActivity)mWXSDKInstance.getContext();
        // title
        mTitleView = (TitleView) activity.findViewById(R.id.title_test);
        // 设置文字
        mTitleView.setTitle(title);
    }

    /**
     * Expects options to carry thumImage, title, descr and webpageUrl. Each is read with toString,
     * so a missing key throws before the title bar changes.
     */
    @JSMethod(uiThread = true)
    public void initShared(Map<String,Object> options){
        // 上下文
        activity = (TestActivity)mWXSDKInstance.getContext();
        // title
        mTitleView = (TitleView) activity.findViewById(R.id.title_test);
        // 参数
        String thumImage = options.get("thumImage").toString();
        String title = options.get("title").toString();
        String descr = options.get("descr").toString();
        String webpageUrl = options.get("webpageUrl").toString();
        // 分享内容
        UMImage image = new UMImage(activity, thumImage);
        // web is final so the click listener below can share this same page each time the icon is
        // tapped.
        final UMWeb web = new UMWeb(webpageUrl);
        // 标题
        web.setTitle(title);
        // 图片
        web.setThumb(image);
        // 描述
        web.setDescription(descr);
        // 关闭菜单
        mTitleView.setRightStatus(false);
        // 设置右侧图标
        mTitleView.setRightImg(TitleView.TITLE_RIGHT_IMG_SHARE);
        // A new listener is set on each initShared call, so the options from the latest call are
        // the ones shared.
        mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(TextView titleText, ImageView ivRight) {
                new ShareAction(activity).withMedia(web)
                        .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                // Share errors show a toast with the throwable's message, except
                                // for SMS, which stays silent.
                                if(share_media!= SHARE_MEDIA.SMS){
                                    ToastUtil.showToast(activity,"分享失败"+(throwable==null?"":"   "+throwable.getMessage()));
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        }).open(new ShareBoardConfig().setIndicatorVisibility(false));
            }
        });
    }
}
