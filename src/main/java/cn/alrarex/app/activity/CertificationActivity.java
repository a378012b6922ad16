/*
 * Runs a verification form in which the user fills in company details, picks a business nature
 * from a single-choice dialog, and attaches a licence image and an ID image. Each image is taken
 * with the camera or picked from the gallery, then compressed by ImageUtils and uploaded through
 * QiniuUtils. A status-200 upload stores the image's public URL in mLicense or mIdCard. mView
 * records which image slot started the pick and steers every later step. Submit checks the fields
 * and both URLs, then sends everything with VerifyBiz.commitVerify.
 */
package cn.alrarex.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrarex.app.Constants;
import cn.alrarex.app.R;
import cn.alrarex.app.base.BaseActivity;
import cn.alrarex.app.bean.VerifyBean;
import cn.alrarex.app.biz.VerifyBiz;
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
import cn.alrarex.app.view.ConfirmDialog;
import cn.alrarex.app.view.SingleLooperDialog;
import cn.alrarex.app.view.TitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * mUid, mKey and loadingDialog are used below but not declared here, so they come from the
 * superclass chain.
 */
public class CertificationActivity extends BaseActivity {

    @ViewInject(R.id.title_name)
    private TitleView mTitleName;
    @ViewInject(R.id.edt_company)
    private EditText mEdtCompany;
    @ViewInject(R.id.tv_nature)
    private TextView mTvNature;
    @ViewInject(R.id.edt_brand)
    private EditText mEdtBrand;
    @ViewInject(R.id.edt_contacts)
    private EditText mEdtContacts;
    @ViewInject(R.id.tv_tel)
    private TextView mTvTel;
    @ViewInject(R.id.iv_license)
    private ImageView mIvLicense;
    @ViewInject(R.id.iv_identity)
    private ImageView mIvIdentity;
    private SingleLooperDialog mSingleLooperDialog;
    /**
     * Filled once in init with four labels, whose order defines the pos passed to the nature
     * dialog's listener.
     */
    private ArrayList<String> mDataNature = new ArrayList<>();
    /**
     * Read from the launching Intent; after a successful submit it picks between opening
     * HostActivity and simply finishing.
     */
    private boolean isComeFromLogin;
    /**
     * Shared by both image slots; showBottomDialog replaces its title and item listener on every
     * open.
     */
    private BottomDialog mBottomDialog;
    /**
     * Target file for the full-size camera photo. onActivityResult reads the photo back from it.
     */
    private File mFile;
    /**
     * Public URL of the licence image, set only by a status-200 upload or by loadData; submit
     * refuses while it is empty.
     */
    private String mLicense;
    /**
     * Same rules as mLicense, for the ID image.
     */
    private String mIdCard;
    /**
     * The image view the picker dialog was last opened from. uploadImg uses its id to choose the
     * file-name prefix, the field that gets the URL and the view that shows the result, so it must
     * be set before any picker starts. Its id and mFile are kept in the saved state, so a result
     * that arrives after the process was recreated still finds them.
     */
    private View mView;
    private UploadManager mUploadManager;
    /**
     * True for one second after a first back press; a second press inside that window exits.
     */
    private boolean isQuit = false;
    /**
     * Runs the task that resets isQuit; cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must come first, since every later step touches injected views.
        ViewUtils.inject(this);
        // Restores the pending camera file and picker slot, so a result delivered after the
        // activity was recreated still finds its target.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("mFile");
            // A saved NO_ID makes findViewById return null, so mView stays unset when no picker
            // had been opened.
            mView = findViewById(savedInstanceState.getInt("mView", View.NO_ID));
        }
        mTvTel.setText(LocalUtils.getString(this, "phone", ""));

        Bundle bundle = getIntent().getExtras();
        // Missing extras count as not coming from login.
        isComeFromLogin = bundle != null ? bundle.getBoolean(getString(R.string.is_come_from_login), false) : false;
        String verifyStatus = LocalUtils.getString(this, "verify_status", "");
        // Only a stored verify_status of "-2" fetches the earlier submission to prefill the form;
        // any other value, including the default "", leaves it blank.
        if ("-2".equals(verifyStatus)) {
            loadData();
        }


        // Both title buttons lead to the same confirm-and-return-to-login flow.
        mTitleName.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onRightClick(TextView tvRight, ImageView ivRight) {

                finishGoto();
            }

            @Override
            public void onLeftClick(View v, Activity activity) {
                finishGoto();
            }

        });
        mDataNature.add("4S店");
        mDataNature.add("二级经销商");
        mDataNature.add("二手车商");
        mDataNature.add("租赁公司");
        mSingleLooperDialog = new SingleLooperDialog(this, mDataNature);
        mSingleLooperDialog.setOnSingleLooperListener(new SingleLooperDialog.OnSingleLooperListener() {
            @Override
            public void onConfirmClick(String item, int pos) {
                // Only the item text is kept; pos is not used.
                mTvNature.setText(item);
                // The colour change marks the text as a chosen value rather than the layout's
                // default.
                mTvNature.setTextColor(UIUtils.getColor(R.color.txt_black));
                mSingleLooperDialog.dismiss();
            }
        });
        mBottomDialog = new BottomDialog(this);
        // Item order matters: showBottomDialog treats pos 0 as camera and pos 1 as gallery.
        ArrayList<String> functionData = new ArrayList<>();
        functionData.add("拍照");
        functionData.add("从手机相册选择");
        mBottomDialog.setFunctionData(functionData);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in init; the view is saved by id because a View itself cannot go
        // into a Bundle.
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFile", mFile);
        outState.putInt("mView", mView == null ? View.NO_ID : mView.getId());
    }


    @OnClick(R.id.ll_nature)
    public void chooseNature(View v) {
        mSingleLooperDialog.show();
    }

    /**
     * Checks run in a fixed order: text fields, then licence URL, then ID URL. Only the first
     * failure is reported. mLicense and mIdCard are set only by a successful upload with status 200
     * or by loadData.
     */
    @OnClick(R.id.submit_button)
    public void uploadCertification(View v) {
        final String company = mEdtCompany.getText().toString();
        final String nature = mTvNature.getText().toString();
        final String brand = mEdtBrand.getText().toString();
        final String contacts = mEdtContacts.getText().toString();
        final String tel = mTvTel.getText().toString();
        // tel comes from a TextView filled from storage or loadData, not from user typing.
        if (TextUtils.isEmpty(company) || TextUtils.isEmpty(nature) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(contacts) || TextUtils.isEmpty(tel)) {
            ToastUtil.showToast(this, "信息不全，请检查之后再提交");
        } else if (TextUtils.isEmpty(mLicense)) {
            ToastUtil.showToast(this, "营业执照上传失败，请重新上传");
        } else if (TextUtils.isEmpty(mIdCard)) {
            ToastUtil.showToast(this, "身份证上传失败，请重新上传");
        } else {
            loadingDialog.show();
            RequestExecutor.addTask(new RequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    // The form values were copied into final locals before the task, so the
                    // request sends what was on screen at tap time.
                    return VerifyBiz.commitVerify(mUid, mKey, company, nature, brand,
                            contacts, tel, mLicense, mIdCard);
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    ToastUtil.showToast(CertificationActivity.this, getString(R.string.notice_commit));
                    // Coming from login opens the main host screen; otherwise the user returns to
                    // the screen that opened this one.
                    if (isComeFromLogin) {
                        IntentUtil.gotoActivityAndFinish(CertificationActivity.this, HostActivity.class);
                    } else {
                        CertificationActivity.this.finish();
                    }
                }

                @Override
                public void onFail(ResponseBean responseBean) {
                    ToastUtil.showToast(CertificationActivity.this, responseBean.getMsg());
                    // The dialog is dismissed through UIUtils.post, the same route the file uses
                    // for every other view change made in callbacks.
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

    @OnClick(R.id.iv_license)
    public void setIvLicense(View v) {
        // Passing the tapped view lets showBottomDialog record which slot the picked image belongs
        // to.
        showBottomDialog("上传营业执照", v);
    }

    @OnClick(R.id.iv_identity)
    public void setIvIdentity(View v) {
        showBottomDialog("上传身份证", v);

    }

    public void loadData() {
        loadingDialog.show();
        RequestExecutor.addTask(new RequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return VerifyBiz.getVerify();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                Gson gson = new Gson();
                // Parses the response data into VerifyBean; the code reads every field through
                // userVerify.
                final VerifyBean verifyBean = gson.fromJson(responseBean.getData(), VerifyBean.class);
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {

                        mTvNature.setTextColor(UIUtils.getColor(R.color.txt_black));
                        mEdtCompany.setText(verifyBean.userVerify.company);
                        mTvNature.setText(verifyBean.userVerify.nature);
                        mEdtBrand.setText(verifyBean.userVerify.brand);
                        mTvTel.setText(verifyBean.userVerify.tel);
                        mEdtContacts.setText(verifyBean.userVerify.contacts);
                        // Storing the old URLs lets the user resubmit without uploading the images
                        // again, since submit only checks that these fields are non-empty.
                        mLicense = verifyBean.userVerify.license;
                        mIdCard = verifyBean.userVerify.idCard;
                        // The placeholder shows until the remote image arrives; the SimpleTarget
                        // then sets the drawable directly on the view.
                        Glide.with(CertificationActivity.this)
                                .load(verifyBean.userVerify.license)
                                .placeholder(R.mipmap.zhizhao)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        mIvLicense.setImageDrawable(resource);
                                    }
                                });
                        Glide.with(CertificationActivity.this)
                                .load(verifyBean.userVerify.idCard)
                                .placeholder(R.mipmap.shenfenzheng)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        mIvIdentity.setImageDrawable(resource);
                                    }
                                });
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtil.showToast(CertificationActivity.this, responseBean.getMsg());
                UIUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    private void showBottomDialog(String title, View v) {
        // Set before the dialog opens, because uploadImg and the saved state both depend on it.
        mView = v;
        mBottomDialog.setDialogTitle(title);
        mBottomDialog.show();
        // The listener does not capture the view; it relies on mView, so whichever slot opened the
        // dialog last receives the image.
        mBottomDialog.setOnDialogItemClickListener(new BottomDialog.DialogItemClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onItemClick(int pos, View view) {

                switch (pos) {
                    case 0: // 拍照
                        // A negative size is treated as "sdcard unavailable" at the else below.
                        long availableExternalMemorySize = LocalUtils.getAvailableExternalMemorySize();
                        if (availableExternalMemorySize >= 0) {
                            LogUtils.out("内存剩余：" + availableExternalMemorySize);
                            // A size of 10240 or less counts as not enough space, and no photo is
                            // taken.
                            if (availableExternalMemorySize <= 10240) {
                                ToastUtil.showToast(CertificationActivity.this, "内存不足");
                            } else {
                                // On N and later, all three permissions must already be granted;
                                // the camera intent is then built inline with a FileProvider URI
                                // and a read grant.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    int cameraPermissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
                                    int writeExternalPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int readExternalPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                    if (writeExternalPermission == PackageManager.PERMISSION_GRANTED &&
                                            cameraPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                                            readExternalPermission == PackageManager.PERMISSION_GRANTED) {

                                        File file = new File(Constants.FileConfig.PATH_IMG);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        // Timestamped name, so each capture writes a new file
                                        // rather than overwriting the last one.
                                        mFile = new File(file, "photo_" + System.currentTimeMillis() + ".jpeg");
                                        Uri imageUri = FileProvider.getUriForFile(CertificationActivity.this, "com.jph.takephoto.fileprovider", mFile);
                                        Intent intent = new Intent();
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        // Result code 804 routes the photo to the camera branch of
                                        // onActivityResult.
                                        startActivityForResult(intent, 804);
                                    } else {
                                        ToastUtil.showToast(CertificationActivity.this, "请开启拍照和读取相册的权限");
                                        // Requests all three permissions with 804;
                                        // onRequestPermissionsResult launches the camera once all
                                        // three come back granted.
                                        ActivityCompat.requestPermissions(CertificationActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                                804);
                                    }

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int cameraPermissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
                                    int writeExternalPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int readExternalPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                    if (writeExternalPermission == PackageManager.PERMISSION_GRANTED &&
                                            cameraPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                                            readExternalPermission == PackageManager.PERMISSION_GRANTED) {
                                        getCameraImage();
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 804);
                                    }

                                } else {
                                    // Below M, permissions are granted at install, so the camera
                                    // starts at once.
                                    getCameraImage();
                                }
                            }
                        } else {
                            ToastUtil.showToast(CertificationActivity.this, "sdcard不可用");
                        }
                        break;

                    case 1:  // 从相册选择
                        // requestPermissions only opens the system prompt, so the check just below
                        // still sees the old state; on the first try the pick stops there, and the
                        // user taps again after granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int writeExternalPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int readExternalPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (writeExternalPermission != PackageManager.PERMISSION_GRANTED || readExternalPermission != PackageManager.PERMISSION_GRANTED) {
                                // This request carries two permissions, so its result, two entries
                                // long, does not pass the three-entry check in
                                // onRequestPermissionsResult and starts nothing.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 804);
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int readExternalPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
                                ToastUtil.showToast(CertificationActivity.this, "请开启读取内存的权限");
                                break;
                            }
                        }
                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                        getImage.addCategory(Intent.CATEGORY_OPENABLE);
                        getImage.setType("image/*");
                        // KitKat and later use 802, older versions 803; the two codes differ only
                        // in the first size argument passed to ImageUtils.getBytes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(getImage, 802);
                        } else {
                            startActivityForResult(getImage, 803);
                        }
                        break;
                }
            }
        });
    }


    /**
     * 获取手机拍照的照片数据
     */
    private void getCameraImage() {
        // The folder may not exist on first use; mkdirs creates any missing parents.
        File file = new File(Constants.FileConfig.PATH_IMG);
        if (!file.exists()) {
            file.mkdirs();
        }
        mFile = new File(file, "photo_" + System.currentTimeMillis() + ".jpeg");
        // From N on a file URI may not leave the app, so the camera gets the FileProvider's URI
        // and the right to write to it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.jph.takephoto.fileprovider", mFile) : Uri.fromFile(mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Same request code as the inline N branch in showBottomDialog, so both camera paths share
        // one result handler.
        startActivityForResult(intent, 804);
    }

    /**
     * 获取选择或拍照结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 802:
                // A cancelled pick or a null Intent does nothing, so the slot keeps its previous
                // image and URL.
                if (RESULT_OK == resultCode && null != data) {
                    Uri uri = data.getData();
                    // LocalFileUtils turns the returned content URI into a file path that
                    // ImageUtils can read.
                    String realFilePath = LocalFileUtils.getPath(this, uri);
                    byte[] bytes = ImageUtils.getBytes(realFilePath, 1920, 90);
                    uploadImg(bytes);
                }
                break;

            case 803:
                if (RESULT_OK == resultCode && null != data) {
                    Uri uri = data.getData();
                    String realFilePath = LocalFileUtils.getPath(this, uri);
                    byte[] bytes = ImageUtils.getBytes(realFilePath, 1280, 90);
                    uploadImg(bytes);
                }
                break;

            case 804:
                if (resultCode == RESULT_OK) {
                    // EXTRA_OUTPUT pointed the camera at mFile, so the full image is read from
                    // there, whatever the result Intent holds.
                    byte[] bytes = ImageUtils.getBytes(mFile.getAbsolutePath(), 1920, 90);
                    uploadImg(bytes);
                }
                break;
            default:
                // Codes this screen did not start go to the superclass unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 请求权限操作的结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 804:
                // Only the three-permission camera request gives three results; a shorter result
                // under 804 is ignored.
                if (grantResults.length == 3) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        getCameraImage();
                    } else {
                        ToastUtil.showLongToast(CertificationActivity.this, "权限不足，该功能不可用！");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void uploadImg(final byte[] bytes) {
        // The name is built from the user id and the slot. For example, mUid "123" from the
        // licence view gives "license_123.jpg", so each new upload for a slot reuses that name.
        String fileName = mUid + ".jpg";
        // An id that is neither image view leaves the name without a prefix.
        switch (mView.getId()) {
            case R.id.iv_license:
                fileName = "license_" + fileName;
                break;
            case R.id.iv_identity:
                fileName = "identity_" + fileName;
                break;
        }
        // Dismissed at the end of complete, on both the success and failure branches.
        loadingDialog.show(getString(R.string.text_loading));
        QiniuUtils.uploadFile(bytes, fileName, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtils.out("key：http://img.cdn.example/" + key + "===response：" + response);
                // Only status 200 stores the URL. On any other status the previous value of
                // mLicense or mIdCard is kept.
                if (200 == info.statusCode) {
                    // mView is read again when the upload finishes, so the URL goes to whichever
                    // slot is current at that moment.
                    switch (mView.getId()) {
                        case R.id.iv_license:
                            mLicense = "http://img.cdn.example/" + key;
                            break;
                        case R.id.iv_identity:
                            mIdCard = "http://img.cdn.example/" + key;
                            break;
                    }
                    //更新UI(在主线程中进行)
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the local bytes just uploaded rather than fetching the URL.
                            // The fallback image depends on the slot, and the corners are rounded
                            // with a radius of 4.
                            Glide.with(CertificationActivity.this)
                                    .load(bytes)
                                    .error(mView.getId() == R.id.iv_identity ? R.mipmap.shenfenzheng : R.mipmap.zhizhao)
                                    .transform(new GlideRoundTransform(CertificationActivity.this, 4))
                                    .into((ImageView) mView);
                        }
                    });
                } else {
                    ToastUtil.showToast(CertificationActivity.this, "图片上传失败");
                }
                loadingDialog.dismiss();
            }
        }, null);
    }

    public void finishGoto() {
        // Leaving needs a confirm tap; dismissing the dialog keeps the user on this screen.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setDialogContent("确定要返回登录页面？");
        confirmDialog.show();
        confirmDialog.setOnDialogConfirmClickListener(new ConfirmDialog.DialogConfirmClickListener() {
            @Override
            public void onConfirm() {
                Bundle bundle = new Bundle();
                // LoginActivity receives the boolean true under the intent_clear_uid key.
                bundle.putBoolean(getString(R.string.intent_clear_uid), true);
                IntentUtil.gotoActivityAndFinish(CertificationActivity.this, LoginActivity.class, bundle);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A second press within the one-second window finishes the activity and ends the whole
            // process.
            if (isQuit) {
                finish();
                System.exit(0);
            } else {
                // On the first press, the flag is set, a hint is shown, and the flag is cleared
                // one second later on the timer's thread.
                isQuit = true;
                ToastUtil.showLongToast(this, UIUtils.getString(R.string.exit_program));
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                mTimer.schedule(tt, 1000);
            }
            // Returning true consumes the back key, so the default back action never runs here.
            return true;
        } else {
            // Keys other than back keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending isQuit reset and stops the timer's thread with the
        // activity.
        mTimer.cancel();
    }
}
