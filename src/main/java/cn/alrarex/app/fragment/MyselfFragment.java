/*
 * Runs the personal-center screen. It loads the user's profile through UserBiz into the static
 * mUserBean, then shows the avatar, name, company, member badge and unread count according to the
 * verify status. Click handlers open other screens, passing each its extras in a Bundle. The
 * avatar flow runs in order: setPortrait opens a choice dialog, the camera or gallery result
 * arrives in onActivityResult, and uploadImg sends the bytes to Qiniu and then stores the new URL
 * through UserBiz. mFile carries the camera's target file across these steps and through a saved
 * instance state.
 */
package cn.alrarex.app.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alrarex.app.Constants;
import cn.alrarex.app.MyApplication;
import cn.alrarex.app.R;
import cn.alrarex.app.activity.AccountActivity;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.activity.OrderActivity;
import cn.alrarex.app.activity.ReportActivity;
import cn.alrarex.app.activity.SettingActivity;
import cn.alrarex.app.activity.ShopManageActivity;
import cn.alrarex.app.activity.ShopRegisterActivity;
import cn.alrarex.app.activity.ShopWaitAnditActivity;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.base.baseFragment.BaseFragment;
import cn.alrarex.app.base.baseFragment.LoadingUI;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.biz.UserBiz;
import cn.alrarex.app.biz.net.RequestExecutor;
import cn.alrarex.app.biz.net.RequestTask;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.fragmentation.SupportFragment;
import cn.alrarex.app.utils.GlideCircleTransform;
import cn.alrarex.app.utils.ImageUtils;
import cn.alrarex.app.utils.IntentUtil;
import cn.alrarex.app.utils.LocalFileUtils;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.QiniuUtils;
import cn.alrarex.app.utils.ToastUtil;
import cn.alrarex.app.utils.UIUtils;
import cn.alrarex.app.view.BottomDialog;
import cn.alrarex.app.view.LoadingDialog;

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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyselfFragment extends BaseFragment {

	@ViewInject(R.id.srl_myself)
	private SwipeRefreshLayout mSrlMyself;
	@ViewInject(R.id.iv_portrait)
	private ImageView mIvPortrait;
	@ViewInject(R.id.tv_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_unauthoried)
	private TextView mTvUnauthoried;
	@ViewInject(R.id.tv_message_number)
	private TextView mTvMessageNumber;
	@ViewInject(R.id.tv_company)
	private TextView mTvCompany;
	/**
	 * Static, so every instance shares it. newInstance, check and initData write it; updateAuthor
	 * and the click handlers read it without a null check, so it must be parsed before the view is
	 * built.
	 */
	private static UserBean mUserBean;
	/**
	 * Created in initView. initData shows it only if it already exists; uploadImg shows it and
	 * dismisses it again.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Set only after a successful Qiniu upload, then read by the request task that saves the
	 * avatar on the server.
	 */
	private String mAvatar;
	/**
	 * The camera's photo file. The saved state keeps it if the fragment is made again while the
	 * camera is open.
	 */
	private File mFile;

	/**
	 * Calls UserBiz.getUserInfo on the calling thread and parses the data into mUserBean only when
	 * the code is 1. A parse failure is printed and leaves the field as it was. The fragment gets
	 * an empty arguments Bundle.
	 */
	public static SupportFragment newInstance() {

		ResponseBean bean = UserBiz.getUserInfo();

		if (bean != null && 1 == bean.getCode()) {
			try {
				mUserBean = new Gson().fromJson(bean.getData(), UserBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final Bundle args = new Bundle();
		final MyselfFragment fragment = new MyselfFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fetches the profile again and lets check turn the response into the state that LoadingUI
	 * acts on.
	 */
	@Override
	protected LoadingUI.ResultState onStartLoadData() {

		return check(UserBiz.getUserInfo());

	}

	/**
	 * 获取数据后解析状态
	 */
	private LoadingUI.ResultState check(ResponseBean bean) {

		// Code 1 parses the data and gives SUCCESS, or a toast and ERROR if parsing throws. Any
		// other code shows the server message and gives ERROR. A null response gives EMPTY.
		// Example: code 5 shows bean.getMsg() and returns ERROR with no other side effect.
		if (bean != null) {

			if (1 == bean.getCode()) {

				try {
					mUserBean = (new Gson()).fromJson(bean.getData(), UserBean.class);
					return LoadingUI.ResultState.SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
					return LoadingUI.ResultState.ERROR;
				}

			} else {
				//重复登录
				if (-9 == bean.getCode()) {
					// Code -9 also broadcasts "login_repeat" and opens LoginActivity with the
					// clear-uid extra set to true. NEW_TASK is needed because the activity is
					// started from the application context, not from an Activity.
					MyApplication.getContext().sendBroadcast(new Intent("login_repeat"));

					Bundle bundle = new Bundle();
					bundle.putBoolean(getString(R.string.intent_clear_uid), true);
					Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApplication.getContext().startActivity(intent);

				}
				ToastUtil.showToast(mActivity, bean.getMsg());
				return LoadingUI.ResultState.ERROR;
			}

		} else {

			return LoadingUI.ResultState.EMPTY;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The key "mFile" must match the one written in onSaveInstanceState.
			mFile = (File) savedInstanceState.getSerializable("mFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mFile", mFile);
	}

	@Override
	protected View onInitSuccessView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent. ViewUtils.inject fills the @ViewInject fields and
		// binds the @OnClick methods, so it must run before initView touches mSrlMyself or the
		// text views.
		View view = View.inflate(mActivity, R.layout.fragment_myself, null);

		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	private void initView() {
		loadingDialog = new LoadingDialog(mActivity);
		mSrlMyself.setColorSchemeResources(R.color.global_color);
		mSrlMyself.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mSrlMyself.setRefreshing(false);
				initData();
			}
		});
		updateAuthor();
	}


	private void updateAuthor() {
		// The status is stored as a string so that shopManage can check it later without
		// mUserBean. Statuses 1 and 2 count as verified. Example: status 0 shows the default
		// portrait, hides company and name, and shows the unverified label.
		int verify_status = mUserBean.getVerifyStatus();
		//保存状态判断是否实名认证状态
		LocalUtils.putString(mActivity, "verify_status", "" + verify_status);
		boolean isAuthoried = verify_status == 1 || verify_status == 2;
		// The server avatar is loaded only for a verified user with a non-empty avatar; otherwise
		// the default resource is used. The circle transform applies in both cases, and the
		// SimpleTarget sets the drawable on mIvPortrait by hand.
		Glide.with(this).load(isAuthoried ? (TextUtils.isEmpty(mUserBean.getAvatar()) ? R.mipmap.icon_myself_portrait_default : mUserBean.getAvatar()) : R.mipmap.icon_myself_portrait_default).error(R.mipmap.icon_myself_portrait_default).placeholder(R.mipmap.icon_myself_portrait_default).transform(new GlideCircleTransform(mActivity)).into(new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				mIvPortrait.setImageDrawable(resource);
			}
		});
		if (isAuthoried) {
			mTvCompany.setText(mUserBean.getCompany());

			mTvName.setText(mUserBean.getContacts());
			mTvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		// The member badge goes to the right of the name when memberStatus is "1" or the verify
		// status is 2. setBounds is required because setCompoundDrawables draws a drawable using
		// its own bounds.
		if ("1".equals(mUserBean.getMemberStatus()) || 2 == mUserBean.getVerifyStatus()) {
			Drawable drawable = getResources().getDrawable(R.mipmap.member_small2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTvName.setCompoundDrawables(null, null, drawable, null);
		}
		mTvCompany.setVisibility(isAuthoried ? View.VISIBLE : View.GONE);
		mTvName.setVisibility(isAuthoried ? View.VISIBLE : View.GONE);
		mTvUnauthoried.setVisibility(isAuthoried ? View.GONE : View.VISIBLE);
		// A non-zero count shows the number and swaps the host activity's rb_myself tab icon for
		// the "new" selector. Zero hides the label with INVISIBLE, which keeps its space in the
		// layout.
		if (mUserBean.getUnreadNum() != 0) {
			mTvMessageNumber.setVisibility(View.VISIBLE);
			mTvMessageNumber.setText("" + mUserBean.getUnreadNum());
			RadioButton rbMyself = (RadioButton) mActivity.findViewById(R.id.rb_myself);
			Drawable img = getResources().getDrawable(R.drawable.selector_host_myself_new);
			rbMyself.setCompoundDrawablesRelativeWithIntrinsicBounds(null, img, null, null);
		} else {
			mTvMessageNumber.setVisibility(View.INVISIBLE);
		}
	}

	public void initData() {
		// When loadingDialog is null it is created here but not shown on this call.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mActivity);
		} else {
			loadingDialog.show();
		}
		// The request runs on RequestExecutor, and the UI work is posted back through
		// UIUtils.post. A dismiss is posted on success and on failure, including when parsing
		// fails.
		RequestExecutor.addTask(new RequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return UserBiz.getUserInfo();
			}

			@Override
			public void onSuccess(final ResponseBean bean) {
				try {
					mUserBean = (new Gson()).fromJson(bean.getData(), UserBean.class);
					// The shop id is saved locally from the freshly parsed bean before the view is
					// updated.
					LocalUtils.putString(mActivity, "shopId", mUserBean.getShopId());
					UIUtils.post(new Runnable() {
						@Override
						public void run() {
							updateAuthor();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On a parse failure mUserBean keeps its old value and updateAuthor is not
					// posted.
					ToastUtil.showToast(mActivity, getString(R.string.error_net_data_format));
				}
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
			}

			@Override
			public void onFail(ResponseBean bean) {
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
				ToastUtil.showToast(mActivity, bean.getMsg());
			}

		});
	}

	@OnClick(R.id.tv_account_setting)
	public void accountSetting(View view) {
		Bundle bundle = new Bundle();
		// AccountActivity receives the user's brand under "brand".
		bundle.putString("brand", mUserBean.getBrand());
		IntentUtil.gotoActivity(mActivity, AccountActivity.class, bundle);
	}

	@OnClick(R.id.tv_settlement_form)
	public void settlementForm(View view) {
		IntentUtil.gotoActivity(mActivity, ReportActivity.class);
	}

	@OnClick(R.id.rl_message)
	public void message(View view) {


		// TestActivity takes a "title" and a script path under "url". The member, contact and seek
		// handlers pass the same keys.
		Bundle bundle = new Bundle();
		bundle.putString("title", "我的消息");
		bundle.putString("url", "/message.js");
		IntentUtil.gotoActivity(mActivity, TestActivity.class, bundle);
	}

	@OnClick(R.id.rl_freight_search) // 运车查询
	public void logistics(View view) {
		// CustomWebActivity reads its URL under the key from R.string.intent_url, not the literal
		// "url" used for TestActivity.
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.intent_url), "http://www.iyunche.com/h5/queryPrice?secret_key=YOUR_SECRET_KEY");
		IntentUtil.gotoActivity(mActivity, CustomWebActivity.class, bundle);
	}

	@OnClick(R.id.rl_setting)
	public void setting(View view) {
		IntentUtil.gotoActivity(mActivity, SettingActivity.class);
	}

	@OnClick(R.id.rl_help)
	public void help(View view) {
		Bundle bundle = new Bundle();
		// Both the title and the URL keys come from string resources here.
		bundle.putString(getString(R.string.intent_title), "问题帮助");
		bundle.putString(getString(R.string.intent_url), "http://www.carsite.example/app/faq.html");
		IntentUtil.gotoActivity(mActivity, CustomWebActivity.class, bundle);
	}

	@OnClick(R.id.ll_member) // 会员模块
	public void member(View view) {

		Bundle bundle = new Bundle();
		bundle.putString("title", "我的会员");
		bundle.putString("url", "/member-home.js");
		IntentUtil.gotoActivity(mActivity, TestActivity.class, bundle);
	}

	@OnClick(R.id.rl_myself_order)
	public void order(View view) {
		Bundle bundle = new Bundle();
		// OrderActivity opens with status 0.
		bundle.putInt("status", 0);
		IntentUtil.gotoActivity(mActivity, OrderActivity.class, bundle);
	}

	@OnClick(R.id.ll_service_manager)
	public void shopManage(View view) {


		// This replaces the thread policy with one that only logs. The policy stays in force on
		// this thread afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build();
		StrictMode.setThreadPolicy(policy);

		// Reads the status saved by updateAuthor. Stored values "0", "-1" and "-2" stop here with
		// a toast. Any other value, including one never stored, goes on to the shop request.
		String verifyStatus = LocalUtils.getString(mActivity, "verify_status", "");
		if ("0".equals(verifyStatus) || "-1".equals(verifyStatus) || "-2".equals(verifyStatus)) {
			ToastUtil.showToast(mActivity, getString(R.string.notice_not_user_pass2));
			return;
		}
		// The request runs on the pool and its answer is handled on the main thread. Response codes
		// map as follows. -2: no shop submitted yet. -1: rejected, and the form opens prefilled with
		// the returned shop. 0: under review. 1: approved. Any other code, or a null response, does
		// nothing.
		RequestExecutor.addTask(new Runnable() {
			@Override
			public void run() {
				// The handlers below choose a screen from the returned code: -2 and -1 open
				// ShopRegisterActivity, 0 opens ShopWaitAnditActivity, and 1 opens
				// ShopManageActivity.
				final ResponseBean bean = ShopManageBiz.getShopCarSource("1", null);
				UIUtils.post(new Runnable() {
					@Override
					public void run() {
						if (bean != null) {

							if (-2 == bean.getCode()) { //没有提交过店铺提交

								IntentUtil.gotoActivity(mActivity, ShopRegisterActivity.class);

							} else if (-1 == bean.getCode()) {
								// For -1 the returned data is parsed as CarSourceBean, and its
								// shop is passed as a Serializable under "shop" so the
								// registration form opens filled.
								CarSourceBean carSourceBean = new Gson().fromJson(bean.getData(), CarSourceBean.class);
								CarSourceBean.Shop shop = carSourceBean.shop;

								Bundle bundle = new Bundle();
								bundle.putSerializable("shop", shop);

								//审核未通过
								IntentUtil.gotoActivity(mActivity, ShopRegisterActivity.class, bundle);

							} else {

								if (0 == bean.getCode()) {

									//审核中

									IntentUtil.gotoActivity(mActivity, ShopWaitAnditActivity.class);

								} else if (1 == bean.getCode()) {

									//审核通过跳转店铺管理

									IntentUtil.gotoActivity(mActivity, ShopManageActivity.class);

								}

							}
						}
					}
				});
			}
		});
	}

	@OnClick(R.id.rl_contact)
	public void contact(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("title", "我的车源");
		bundle.putString("type", "collect");
		bundle.putString("url", "/seek-collect-list.js");
		IntentUtil.gotoActivity(mActivity, TestActivity.class, bundle);
	}

	@OnClick(R.id.rl_seek)
	public void seek(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("title", "我的寻车");
		bundle.putString("type", "seek");
		bundle.putString("url", "/seek-collect-list.js");
		IntentUtil.gotoActivity(mActivity, TestActivity.class, bundle);


	}

	@OnClick(R.id.tv_authentication)
	public void getAuthentication(View view) {
		// Only status 0 gives feedback; any other status makes this click do nothing.
		int verify_status = mUserBean.getVerifyStatus();
		if (verify_status == 0) {
			ToastUtil.showToast(mActivity, getString(R.string.notice_checking));
		}
	}

	@OnClick(R.id.iv_portrait)
	public void setPortrait(View view) {
		// Status 0 blocks avatar changes with the same toast as getAuthentication. Otherwise a
		// two-item dialog opens: position 0 is the camera and position 1 is the gallery.
		int verify_status = mUserBean.getVerifyStatus();
		if (verify_status == 0) {
			ToastUtil.showToast(mActivity, getString(R.string.notice_checking));
		} else {
			BottomDialog bottomDialog = new BottomDialog(mActivity);
			ArrayList<String> list = new ArrayList<>();
			list.add("拍照");
			list.add("从手机相册选择");
			bottomDialog.setFunctionData(list);
			bottomDialog.setDialogTitle("上传头像");
			bottomDialog.show();
			bottomDialog.setOnDialogItemClickListener(new BottomDialog.DialogItemClickListener() {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onItemClick(int position, View view) {
					switch (position) {
						case 0:
							// A negative value means the card is unavailable, and 10240 or less
							// counts as too little space. Both cases stop before any permission
							// check.
							long sdcard = LocalUtils.getAvailableExternalMemorySize();
							if (sdcard < 0) {
								ToastUtil.showToast(mActivity, "sdcard不可用");
								return;
							}
							LogUtils.out("内存剩余：" + sdcard);
							if (sdcard <= 10240) {
								ToastUtil.showToast(mActivity, "内存不足");
								return;
							}
							// On N and above, a missing permission among write, read and camera
							// shows a toast and requests all three under code 804;
							// onRequestPermissionsResult then continues to getCameraImage. With
							// all three granted, the intent is built inline.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								int cameraPermission = mActivity.checkSelfPermission(Manifest.permission.CAMERA);
								int writePermission = mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								int readPermission = mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
								if (writePermission != PackageManager.PERMISSION_GRANTED
									|| cameraPermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED
									) {
									ToastUtil.showToast(mActivity, "请开启拍照和读取相册的权限");
									requestPermissions(new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
										.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA}, 804);
								} else {
									File outputImage = new File(Constants.FileConfig.PATH_IMG);
									if (!outputImage.exists()) {
										outputImage.mkdirs();
									}
									// The file name carries the current time, for example
									// alrarex_<millis>.jpeg, so each shot gets a new file.
									mFile = new File(outputImage, "alrarex_" + System.currentTimeMillis() + ".jpeg");
									// FileProvider.getUriForFile throws unless the manifest
									// declares a provider with this exact authority.
									Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.jph.takephoto" +
										".fileprovider", mFile);
									Intent intent = new Intent();
									//添加权限
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intent, 804);
								}
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								int cameraPermission = mActivity.checkSelfPermission(Manifest.permission.CAMERA);
								int writePermission = mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								int readPermission = mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
								if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED ||
									cameraPermission != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
										.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA}, 804);
								} else {
									getCameraImage();
								}
							} else {
								getCameraImage();
							}
							break;
						case 1:
							// On M and above the gallery only checks read permission, and it
							// returns with a toast rather than requesting it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								int permission = mActivity.checkSelfPermission(Manifest.permission
									.READ_EXTERNAL_STORAGE);
								if (permission != PackageManager.PERMISSION_GRANTED) {
									ToastUtil.showToast(mActivity, "请开启读取内存的权限");
									return;
								}
							}
							// ACTION_GET_CONTENT asks for an openable image. KitKat and later use
							// code 802 and older versions use 803; onActivityResult treats both
							// the same.
							Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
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
	}

	private void getCameraImage() {
		// mFile is set before the camera starts, so that onActivityResult and the saved state can
		// find the photo afterwards.
		File outputImage = new File(Constants.FileConfig.PATH_IMG);
		if (!outputImage.exists()) {
			outputImage.mkdirs();
		}
		mFile = new File(outputImage, "alrarex_" + System.currentTimeMillis() + ".jpeg");
		// 拍照结果写入 mFile
		// From N on a file URI may not leave the app, so the camera gets the FileProvider's URI
		// and the right to write to it.
		Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
			? FileProvider.getUriForFile(getActivity(), "com.jph.takephoto.fileprovider", mFile) : Uri.fromFile(mFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 804);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 804 is the camera; 802 and 803 are the gallery. Each passes its image path to
		// ImageUtils.getBytes with the same arguments and then to uploadImg. Any other code goes
		// to super.
		switch (requestCode) {
			case 804:
				// EXTRA_OUTPUT pointed the camera at mFile, so the photo is
				// read back from there, whatever the result Intent holds.
				if (Activity.RESULT_OK == resultCode) {
					// 读取拍照保存的文件
					byte[] compressImage = ImageUtils.getBytes(mFile.getAbsolutePath(), 1280, 90);
					uploadImg(compressImage);
				}
				break;
			case 802:
				if (Activity.RESULT_OK == resultCode && data != null) {
					Uri originalUri = data.getData();        //获得图片的uri
					// LocalFileUtils turns the content URI returned by the picker into a file path
					// that ImageUtils can read.
					String path = LocalFileUtils.getPath(mActivity, originalUri);
					byte[] compressImage = ImageUtils.getBytes(path, 1280, 90);
					uploadImg(compressImage);
				}
				break;
			case 803:
				if (Activity.RESULT_OK == resultCode && data != null) {
					Uri originalUri = data.getData();        //获得图片的uri
					String path = LocalFileUtils.getPath(mActivity, originalUri);
					byte[] compressImage = ImageUtils.getBytes(path, 1280, 90);
					uploadImg(compressImage);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void uploadImg(final byte[] bytes) {
		// The key depends only on the stored uid, so every upload by one user reuses it. Example:
		// uid 42 gives avatar_42.jpg.
		String key = "avatar_" + LocalUtils.getString(mActivity, "uid", "") + ".jpg";
		loadingDialog.show(getString(R.string.text_loading));
		QiniuUtils.uploadFile(bytes, key, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (200 == info.statusCode) {
					// The current time in the _t query makes the URL differ on each upload even
					// though the key stays the same.
					mAvatar = "http://img.m.carsite.example/" + key + "?_t=" + System.currentTimeMillis() + "&imageView2/0/w/200/h/200";
					LogUtils.out("key：http://img.m.carsite.example/" + key + "===response：" + response.toString());
					// Saving the URL runs on RequestExecutor. On success the portrait shows the
					// uploaded local bytes, not the remote URL, and the dialog closes on the main
					// thread.
					RequestExecutor.addTask(new RequestTask() {
						@Override
						public ResponseBean sendRequest() {
							return UserBiz.setAvatar(mAvatar);
						}

						@Override
						public void onSuccess(ResponseBean bean) {
							UIUtils.post(new Runnable() {
								@Override
								public void run() {
									Glide.with(mActivity).load(bytes).error(R.mipmap.icon_myself_portrait_default)
										.placeholder(R.mipmap.icon_myself_portrait_default).transform(new
										GlideCircleTransform(mActivity)).into(new SimpleTarget<GlideDrawable>() {
										@Override
										public void onResourceReady(GlideDrawable resource, GlideAnimation<?
											super GlideDrawable> glideAnimation) {
											mIvPortrait.setImageDrawable(resource);
										}
									});
									loadingDialog.dismiss();
								}
							});
						}

						@Override
						public void onFail(ResponseBean bean) {
							// On failure the server message is shown and the dismiss is posted to
							// the main thread.
							ToastUtil.showToast(mActivity, bean.getMsg());
							UIUtils.post(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();
								}
							});
						}
					});
				} else {
					// On upload failure a toast is shown and the loading dialog opened above closes.
					ToastUtil.showToast(mActivity, "图片上传失败");
					loadingDialog.dismiss();
				}
			}
		}, null);
	}

	/**
	 * 动态权限申请返回
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case 804:
				// The results follow the order of the request array: write, read, camera. All
				// three must be granted; a shorter array, such as an empty one from a cancelled
				// request, shows the long toast.
				if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
					.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

					getCameraImage();
				} else {
					ToastUtil.showLongToast(mActivity, "权限不足，该功能不可用！");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}


}
