/*
 * Shows one car's detail screen: a picture carousel plus a share button in the title bar, both
 * built from a car record fetched from the server. init reads the car id and any passed car record
 * from the intent extras, wires pull-to-refresh and calls loadData. loadData queues a request on
 * RequestExecutor, parses the reply with Gson into mCarInfoBean and posts notifyView to the UI
 * thread, which sets the share payload, the title and the banner pages. Long-pressing a banner
 * page opens a bottom dialog whose single option downloads that page's picture on a new thread and
 * saves it through FileUtil. onActivityResult hands results to the share SDK.
 */
package cn.alrarex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.CarDetailBean;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.biz.CarDetailBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.holder.ImageHolderView;
import cn.alrarex.app.utils.FileUtil;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.BottomDialog;
import cn.alrarex.app.view.TitleView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 轮播图
 */

public class CarDetailActivity extends BaseActivity {

    /**
     * These three views are filled by ViewUtils.inject(this) in init from their ViewInject ids and
     * are null before that call.
     */
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner mConvenientBanner;

    @ViewInject(R.id.title_car_detail)
    private TitleView mTitleView;

    @ViewInject(R.id.srl_car_detail)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Car record the screen renders; loadData overwrites it with the parsed reply, and notifyView
     * reads it only after loadData has confirmed it is non-null.
     */
    private CarInfoBean mCarInfoBean;

    /**
     * mCarId is the key sent to CarDetailBiz.getDetail; mCarType is only stored from the extras.
     */
    private String mCarType, mCarId;

    @Override
    protected void init(Bundle savedInstanceState) {

        // Must run before any injected view is used below, or setRightImg and
        // setColorSchemeResources would hit null fields.
        ViewUtils.inject(this);

        Bundle extras = getIntent().getExtras();
        // Without extras all three fields stay null, so the request is sent with a null id.
        if (extras != null) {
            mCarType = extras.getString("mCarType");
            mCarId = extras.getString("mCarId");
            mCarInfoBean = (CarInfoBean) extras.getSerializable("mCarInfoBean");
        }

        // No click listener is attached by this class until notifyView runs after the first
        // successful load.
        mTitleView.setRightImg(TitleView.TITLE_RIGHT_IMG_SHARE);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.global_color);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once because loadData shows its own loadingDialog
                // for progress.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }
        });

        loadData();
    }

    /**
     * Runs on the UI thread after a successful parse; each refresh rebuilds the share listener,
     * title and banner pages, replacing the previous ones.
     */
    private void notifyView() {

        // Share payload: a fixed web link titled with the model name, with the car name as
        // description and the cover as thumbnail.
        final UMImage umImage = new UMImage(this, mCarInfoBean.cover);
        final UMWeb umWeb = new UMWeb("http://url.cn/475X0lQ");
        umWeb.setTitle(mCarInfoBean.modelName);
        umWeb.setThumb(umImage);
        umWeb.setDescription(mCarInfoBean.name);

        mTitleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(TextView tvRight, ImageView ivRight) {

                // Offers four share targets; of the callbacks only onError does anything.
                new ShareAction(CarDetailActivity.this).withMedia(umWeb)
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
                                // SMS errors are silent; for other targets the throwable's
                                // message, when present, is appended after three spaces to the
                                // failure toast.
                                if (share_media != SHARE_MEDIA.SMS)
                                    ToastUtil.showToast(CarDetailActivity.this, "分享失败" + (throwable == null ? "" : "   " + throwable.getMessage()));
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        }).open(new ShareBoardConfig().setIndicatorVisibility(false));
            }
        });

        mTitleView.setTitle(mCarInfoBean.modelName);

        final List<String> imgs = new ArrayList<>();

        // Pictures are taken in fixed order left angle, right angle, middle, side, skipping empty
        // ones; for example only middle and side set gives two pages in that order.
        if (!TextUtils.isEmpty(mCarInfoBean.degreesLeft))
            imgs.add(mCarInfoBean.degreesLeft);
        if (!TextUtils.isEmpty(mCarInfoBean.degreesRight))
            imgs.add(mCarInfoBean.degreesRight);
        if (!TextUtils.isEmpty(mCarInfoBean.middle))
            imgs.add(mCarInfoBean.middle);
        if (!TextUtils.isEmpty(mCarInfoBean.side))
            imgs.add(mCarInfoBean.side);

        // If all four angles are empty the cover alone is shown.
        if (imgs.size() == 0)
            imgs.add(mCarInfoBean.cover);

        // Looping is enabled only with more than one page, so a single cover picture does not
        // cycle.
        mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView() {
                    private final ImageLongClick longClick = new ImageLongClick();

                    @Override
                    public View createView(Context context) {
                        View view = super.createView(context);
                        // Each created page gets its own ImageLongClick, so a long press on any
                        // page opens the save dialog for that page's picture.
                        view.setOnLongClickListener(longClick);
                        return view;
                    }

                    @Override
                    public void UpdateUI(Context context, int position, String data) {
                        super.UpdateUI(context, position, data);
                        // A holder can be rebound to other positions, so the url is overwritten on
                        // every bind and a long press saves the picture the holder currently
                        // shows.
                        longClick.url = data;
                    }
                };
            }
        }, imgs).setCanLoop(imgs.size() > 1);

    }

    /**
     * Shows loadingDialog, then queues the request; every outcome (parsed, unparseable, failed)
     * posts a dismiss of the dialog to the UI thread.
     */
    private void loadData() {
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return CarDetailBiz.getDetail(mCarId);
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                try {
                    // If fromJson returns null, reading carInfo throws, and a missing carInfo is
                    // thrown explicitly, so both land in the catch below with a data-format toast.
                    mCarInfoBean = new Gson().fromJson(bean.getData(), CarDetailBean.class).carInfo;
                    if (mCarInfoBean == null) throw new JsonParseException("no carInfo");

                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyView();
                            loadingDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(CarDetailActivity.this, getString(R.string.error_net_data_format));
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFail(ResponseBean bean) {
                // The server's message is shown as is.
                ToastUtil.showToast(CarDetailActivity.this, bean.getMsg());
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Created anew on each long press; the field keeps the most recent dialog.
     */
    private BottomDialog mBottomDialog;

    /**
     * Long-press listener for one banner page: url is the picture that page shows, and choosing
     * save downloads it on a separate thread.
     */
    class ImageLongClick implements View.OnLongClickListener {

        private Bitmap bitmap;
        private String url;

        /**
         * Runs on the thread started by onClick: blocks on the download, then saves the bitmap
         * under the carstore name via FileUtil and toasts success, or toasts failure on
         * IOException.
         */
        Runnable networkTask = new Runnable() {

            @Override
            public void run() {

                bitmap = getHttpBitmap(url);
                System.out.println(bitmap);

                try {
                    FileUtil.saveFile(bitmap, "carstore", CarDetailActivity.this);
                    ToastUtil.showToast(CarDetailActivity.this, "已成功保存到本地");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(CarDetailActivity.this, "保存失败");
                }

            }
        };

        @Override
        public boolean onLongClick(View imageView) {

            // The dialog has a single button, so item position 0 is the only case handled.
            mBottomDialog = new BottomDialog(CarDetailActivity.this);
            ArrayList<String> buttons = new ArrayList<>();
            buttons.add("保存图片");
            mBottomDialog.setFunctionData(buttons);
            mBottomDialog.show();
            mBottomDialog.setOnDialogItemClickListener(new BottomDialog.DialogItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    switch (position) {
                        case 0:
                            onClick();
                            break;
                    }
                }
            });

            //返回true 表示消耗了事件 事件不会继续传递
            return true;
        }

        /**
         * Each tap starts a new thread, so repeated taps run separate downloads of the current
         * url.
         */
        public void onClick() {
            new Thread(networkTask).start();
        }

        /**
         * Blocking HTTP fetch with a 6000 ms connect timeout and caching off; any exception,
         * including a malformed or null url, is printed and null is returned, and decodeStream
         * also yields null when the bytes are not an image.
         */
        public Bitmap getHttpBitmap(String url) {
            URL myFileURL;
            Bitmap bitmap = null;
            try {
                myFileURL = new URL(url);
                //获得连接
                HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
                //设置超时时间为6000毫秒
                conn.setConnectTimeout(6000);
                //连接设置获得数据流
                conn.setDoInput(true);
                //不使用缓存
                conn.setUseCaches(false);
                conn.connect();
                //得到数据流
                InputStream is = conn.getInputStream();
                //解析得到图片
                bitmap = BitmapFactory.decodeStream(is);
                //关闭数据流
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;

        }
    }

    @Override
    protected int getContentViewId() {
        // Layout the base class inflates for this screen.
        return R.layout.activity_image_detail;
    }


    //分享后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the share SDK complete the flow it started in another app or
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
