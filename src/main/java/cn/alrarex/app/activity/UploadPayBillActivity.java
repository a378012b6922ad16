/*
 * Lets the user attach a payment voucher image to an order and then submit it. init reads the
 * order id and status from the Intent extras and picks the title and the flag sent with the
 * submission. Tapping the image opens a bottom dialog to take a photo or pick one from the album.
 * Each result arrives in onActivityResult and is turned into bytes by ImageUtils.getBytes, then
 * sent to uploadImg, which uploads it through QiniuUtils. On success uploadImg stores the image
 * URL in mPayBill and shows the image in the tapped view. commitUpload then sends the order id,
 * URL and flag through OrderBiz.payBill and, on success, replaces this screen with
 * UploadSuccessActivity.
 */
package cn.alrarex.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.alrarex.app.Constants;
import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.biz.OrderBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.utils.GlideRoundTransform;
import cn.alrarex.app.utils.ImageUtils;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalFileUtils;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.QiniuUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.BottomDialog;
import cn.alrarex.app.view.TitleView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPayBillActivity extends BaseActivity {

    @ViewInject(R.id.title_pay_bill)
    private TitleView mTitleView;
    /**
     * Order id from the extras. It becomes part of the uploaded image name and is sent with the
     * submission.
     */
    private String mOrderId;
    /**
     * File the camera writes into. It is set just before the camera is launched and read back when
     * result 804 arrives.
     */
    private File mFile;
    /**
     * URL of the uploaded voucher. It stays empty until an upload succeeds, and commitUpload
     * refuses to submit while it is empty.
     */
    private String mPayBill;
    /**
     * "0" for order status "0" and "1" for status "2". Any other status leaves it null, and
     * uploadImg then picks the balance_bill_ name, because only "0" selects prepay_bill_.
     */
    private String mFlag;
    /**
     * The view that opened the dialog. After an upload the image is shown in it, and only its id
     * survives recreation.
     */
    private View mView;

    @Override
    protected void init(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        // The activity can be recreated while the camera or picker is in front. mFile must come
        // back so result 804 can still read the photo, and the saved id finds the tapped view
        // again.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("mFile");
            mView = findViewById(savedInstanceState.getInt("mView", View.NO_ID));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mOrderId = extras.getString(getString(R.string.intent_order_id));
            String status = extras.getString(getString(R.string.intent_order_status));
            // Status "0" means a deposit voucher and "2" means a balance voucher. Any other status
            // keeps the layout's title and leaves mFlag null.
            if ("0".equals(status)) {
                mTitleView.setTitle("上传订金支付凭证");
                mFlag = "0";
            } else if ("2".equals(status)) {
                mFlag = "1";
                mTitleView.setTitle("上传尾款支付凭证");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFile", mFile);
        // A View cannot be put in a Bundle, so only its id is saved. NO_ID is stored when nothing
        // was tapped yet.
        outState.putInt("mView", mView == null ? View.NO_ID : mView.getId());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_upload_voucher;
    }

    /**
     * 更换凭证事件
     *
     * @param view 点击的view
     */
    @OnClick(R.id.iv_pay_bill)
    public void changVoucher(View view) {
        showBottomDialog("上传凭证", view);
    }

    /**
     * 提交上传
     *
     * @param view 点击的view
     */
    @OnClick(R.id.iv_commit)
    public void commitUpload(View view) {
        // mPayBill is only set by a successful upload in uploadImg, so at least one image must
        // have been uploaded before submitting.
        if (TextUtils.isEmpty(mPayBill)) {
            ToastUtil.showLongToast(this, getString(R.string.notice_not_paybill));
        } else {
            // The dialog is dismissed on failure. On success this activity is finished and
            // replaced.
            loadingDialog.show();
            RequestExecutor.addTask(new RequestTask() {

                @Override
                public ResponseBean sendRequest() {
                    return OrderBiz.payBill(mOrderId, mPayBill, mFlag);
                }

                @Override
                public void onSuccess(ResponseBean bean) {
                    ToastUtil.showToast(UploadPayBillActivity.this, "上传凭证成功");
                    Bundle bundle = new Bundle();
                    // The order id is passed on so UploadSuccessActivity can load that order's
                    // details.
                    bundle.putString(getString(R.string.intent_order_id), mOrderId);
                    IntentUtil.gotoActivityAndFinish(UploadPayBillActivity.this, UploadSuccessActivity.class, bundle);
                }

                @Override
                public void onFail(ResponseBean bean) {
                    ToastUtil.showToast(UploadPayBillActivity.this, bean.getMsg());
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

    private void showBottomDialog(String title, View view) {
        // Remembered so the uploaded image is later shown in the same view that opened the dialog.
        mView = view;
        BottomDialog bottomDialog = new BottomDialog(this);
        // The list order fixes the positions handled below: 0 takes a photo and 1 picks from the
        // album.
        ArrayList<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("从手机相册选择");
        bottomDialog.setFunctionData(list);
        bottomDialog.setDialogTitle(title);
        bottomDialog.show();
        bottomDialog.setOnDialogItemClickListener(new BottomDialog.DialogItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onItemClick(int position, View view) {
                switch (position) {
                    case 0:

                        // A negative result is treated as an unusable sdcard. Otherwise more than
                        // 10 * 1024 = 10240, in the unit LocalUtils returns, is needed before the
                        // camera is used.
                        long freeMemory = LocalUtils.getAvailableExternalMemorySize();
                        if (freeMemory >= 0) {
                            LogUtils.out("内存剩余：" + freeMemory);
                            if (freeMemory > 10 * 1024) {
                                // From N on, the camera is launched right here with a FileProvider
                                // URI and a read grant. From M to N-1 the permissions are checked
                                // and then getCameraImage runs. Below M no runtime check is made.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                                    int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                    if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
                                            && hasCameraPermission == PackageManager.PERMISSION_GRANTED
                                            && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                        File file = new File(Constants.FileConfig.PATH_IMG);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        // A fresh timestamped file is stored in mFile before
                                        // launch, so case 804 in onActivityResult reads the photo
                                        // from it.
                                        mFile = new File(file, "voucher_" + System.currentTimeMillis() + ".jpeg");
                                        Uri imageUri = FileProvider.getUriForFile(UploadPayBillActivity.this, "com.jph.takephoto.fileprovider", mFile);
                                        Intent intent = new Intent();
                                        //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//将拍取的照片保存到指定URI
                                        startActivityForResult(intent, 804);
                                    } else {
                                        ToastUtil.showToast(UploadPayBillActivity.this, "请开启拍照和读取相册的权限");
                                        // Requested in the order write, read, camera.
                                        // onRequestPermissionsResult checks the three results by
                                        // index and then calls getCameraImage.
                                        ActivityCompat.requestPermissions(UploadPayBillActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 804);
                                    }
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                                    int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                    if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED
                                            && hasCameraPermission == PackageManager.PERMISSION_GRANTED
                                            && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
                                        getCameraImage();
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 804);
                                    }
                                } else {
                                    getCameraImage();
                                }
                            } else {
                                ToastUtil.showToast(UploadPayBillActivity.this, "内存不足");
                            }
                        } else {
                            ToastUtil.showToast(UploadPayBillActivity.this, "sdcard不可用");
                        }

                        break;
                    // On M and later without read permission, only a toast is shown. No request is
                    // made, and the break leaves the switch.
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int readStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (readStorage != PackageManager.PERMISSION_GRANTED) {
                                ToastUtil.showToast(UploadPayBillActivity.this, "请开启读取内存的权限");
                                break;
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // KitKat and later use 802 and earlier versions 803. onActivityResult
                        // treats both codes the same way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent, 802);
                        } else {
                            startActivityForResult(intent, 803);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Called from the M branch, from the pre-M branch, and after the three permissions are granted
     * in onRequestPermissionsResult.
     */
    private void getCameraImage() {
        File file = new File(Constants.FileConfig.PATH_IMG);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A new timestamped name is used for each capture. mFile must still hold it when the
        // result arrives, because the photo is read back from this path; the saved state keeps it
        // if the screen is made again meanwhile.
        mFile = new File(file, "voucher_" + System.currentTimeMillis() + ".jpeg");
        // 拍照结果写入mFile，返回时从该文件读取
        // From N on a file URI may not leave the app, so the camera gets the FileProvider's URI
        // and the right to write to it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.jph.takephoto.fileprovider", mFile) : Uri.fromFile(mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 804 is also the permission request code. The two arrive through separate callbacks, so
        // they do not clash.
        startActivityForResult(intent, 804);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // 如果是直接从相册获取
            case 802:
                // The chosen image's content URI is resolved to a file path by LocalFileUtils
                // before it is read into bytes.
                if (RESULT_OK == resultCode && null != data) {
                    Uri selectedImage = data.getData();
                    String picturePath = LocalFileUtils.getPath(this, selectedImage);
                    byte[] bytes = ImageUtils.getBytes(picturePath, 1280, 90);
                    uploadImg(bytes);
                }
                break;
            case 803:
                // Same handling as 802. Only the request code differs.
                if (RESULT_OK == resultCode && null != data) {
                    Uri selectedImage = data.getData();
                    String picturePath = LocalFileUtils.getPath(this, selectedImage);
                    // 上传凭证到服务器
                    byte[] bytes = ImageUtils.getBytes(picturePath, 1280, 90);
                    uploadImg(bytes);
                }
                break;
            case 804:
                // EXTRA_OUTPUT pointed the camera at mFile, so the photo is read back from there,
                // whatever the result Intent holds, with the same 1280 and 90 arguments as the
                // album paths.
                if (resultCode == RESULT_OK) {
                    byte[] bytes = ImageUtils.getBytes(mFile.getAbsolutePath(), 1280, 90);
                    uploadImg(bytes);
                }
                break;
            default:
                // Request codes other than 802, 803 and 804 go to the base class.
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 804:
                // All three results must be granted, in the order requested in showBottomDialog. A
                // cancelled request delivers an empty array.
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    getCameraImage();
                } else {
                    ToastUtil.showLongToast(this, "权限不足，该功能不可用！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The name depends only on the order and the flag. For example, order 123 with flag "0" gives
     * prepay_bill_123.jpg, so every upload for that order and flag uses the same name.
     */
    private void uploadImg(final byte[] bytes) {

        String imgName;

        if ("0".equals(mFlag)) {
            imgName = "prepay_bill_" + this.mOrderId + ".jpg";
        } else {
            imgName = "balance_bill_" + this.mOrderId + ".jpg";
        }
        // The loading dialog is dismissed in both branches of the completion callback.
        loadingDialog.show(getString(R.string.text_loading));
        QiniuUtils.uploadFile(bytes, imgName, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only status 200 counts as success. The stored URL is the fixed CDN prefix
                // followed by the key that Qiniu returns.
                if (200 == info.statusCode) {
                    mPayBill = "http://img.cdn.example/" + key;
                    LogUtils.out("key：http://img.cdn.example/" + key + "===response：" + response.toString());
                    loadingDialog.dismiss();
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // The local bytes are shown, not the remote URL. mView is cast to
                            // ImageView, so the view that opened the dialog must be one. The error
                            // image is shown if the bytes can't be decoded.
                            Glide.with(UploadPayBillActivity.this).load(bytes).error(R.mipmap.shangchuan).transform(new GlideRoundTransform(UploadPayBillActivity.this, 4)).into((ImageView) mView);
                        }
                    });
                } else {
                    loadingDialog.dismiss();
                    ToastUtil.showToast(UploadPayBillActivity.this, "图片上传失败");
                }
            }
        }, null);
    }
}
