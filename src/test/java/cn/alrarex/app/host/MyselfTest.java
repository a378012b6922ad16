/*
 * Tests the "myself" tab of HostActivity. It covers user info, the verify badge and unread count
 * from the backend, where each entry leads, the shop entry's request off the main thread, and the
 * avatar flow through the camera or album with its permissions, upload and loading dialog. myself
 * builds a host, switches to the tab and settles. chooseInSheet taps the portrait and picks one
 * item from the sheet that opens. The camera tests mount external storage and register filesystem
 * stats, then return a result through receiveResult and poll until the backend records the upload.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.OrderActivity;
import cn.alrarex.app.activity.ReportActivity;
import cn.alrarex.app.activity.ShopRegisterActivity;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.utils.LocalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The "myself" tab. Account, settings: myself/AccountTest; shop routing: shop/ShopReviewTest. */
@RunWith(RobolectricTestRunner.class)
public class MyselfTest {

	/**
	 * Builds a new host each time, so the tab loads the user data that the backend holds at that
	 * moment.
	 */
	private static HostActivity myself() {
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_myself).performClick();
		TestSupport.settle();
		return host;
	}

	@Test
	public void userInfoVerifyBadgeAndUnreadCountFollowTheServer() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13910000551");
		HostActivity host = myself();
		// a new dealer: not verified, the two welcome messages unread
		assertEquals(View.VISIBLE, host.findViewById(R.id.tv_unauthoried).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.tv_name).getVisibility());
		// The unread count is read inside srl_myself, the tab's own layout.
		assertEquals("2", Screens.text(host.findViewById(R.id.srl_myself), R.id.tv_message_number));
		// Index 1 of getCompoundDrawablesRelative is the top drawable, and
		// selector_host_myself_new is the tab icon used while messages are unread.
		assertEquals(R.drawable.selector_host_myself_new, shadowOf(((RadioButton) host.findViewById(R.id.rb_myself))
				.getCompoundDrawablesRelative()[1]).getCreatedFromResId());

		// The backend's data is changed first, so the pull below fetches the new values.
		s.setVerifyStatus(uid, 2);
		s.user(uid).contacts = "王五";
		s.user(uid).company = "星光车行";
		Screens.pull((SwipeRefreshLayout) host.findViewById(R.id.srl_myself));
		TextView name = (TextView) host.findViewById(R.id.tv_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("王五", name.getText().toString());
		assertEquals("星光车行", Screens.text(host.findViewById(R.id.srl_myself), R.id.tv_company));
		assertEquals(View.GONE, host.findViewById(R.id.tv_unauthoried).getVisibility());
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the badge sits.
		assertNotNull(name.getCompoundDrawables()[2]); // member badge
		// The tab saves the status locally as a string, and the car-source tab reads it from
		// there.
		assertEquals("2", LocalUtils.getString(host, "verify_status", ""));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		TestSupport.login("13910000552");
		HostActivity host = myself();
		// Each row holds the view id, the activity class it must start, and the url extra to
		// expect, or null to skip that check.
		Object[][] entries = {
				{R.id.tv_settlement_form, ReportActivity.class, null},
				{R.id.rl_message, TestActivity.class, "/message.js"},
				{R.id.rl_freight_search, CustomWebActivity.class, null},
				{R.id.rl_help, CustomWebActivity.class, "http://www.carsite.example/app/faq.html"},
				{R.id.ll_member, TestActivity.class, "/member-home.js"},
				{R.id.rl_myself_order, OrderActivity.class, null},
				{R.id.rl_contact, TestActivity.class, "/seek-collect-list.js"},
				{R.id.rl_seek, TestActivity.class, "/seek-collect-list.js"},
		};
		for (Object[] entry : entries) {
			Intent next = Screens.click(host, host.findViewById((Integer) entry[0]));
			assertEquals(((Class<?>) entry[1]).getName(), Screens.target(next));
			// A null url passes, so entries without a url extra only have their target checked.
			assertTrue(entry[2] == null || entry[2].equals(next.getStringExtra("url")));
		}
	}

	/** The shop entry asks the server on the pool: the tap returns at once, the screen opens on the answer. */
	@Test
	public void shopEntryAsksTheServerOffTheMainThread() {
		BackendServer s = TestSupport.backend();
		s.setVerifyStatus(TestSupport.login("13910000571"), 1);
		HostActivity host = myself();
		host.findViewById(R.id.ll_service_manager).performClick();
		// Nothing has started right after the tap, which shows that the screen opens only once the
		// answer is posted back.
		assertNull(shadowOf(host).getNextStartedActivity());
		TestSupport.settle();
		// With status 1 the answer routes to ShopRegisterActivity.
		assertEquals(ShopRegisterActivity.class.getName(), Screens.target(shadowOf(host).getNextStartedActivity()));
	}

	/** The storage host unreachable: the upload fails with a toast and its loading dialog closes. */
	@Test
	public void failedAvatarUploadClosesTheLoadingDialog() throws Exception {
		BackendServer s = TestSupport.backend();
		s.setVerifyStatus(TestSupport.login("13910000572"), 1);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering stats for the storage directory gives space checks a filesystem with free
		// blocks, so the photo path can be made.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		HostActivity host = myself();
		chooseInSheet(host, 0); // 拍照
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		// The upload host is pointed at loopback port 1, where the connection is expected to fail.
		System.setProperty("alrarex.upload", "127.0.0.1:1");
		try {
			shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
			// The loading dialog is up as soon as the result arrives, which means the upload has
			// started.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Waits up to 500 rounds of 10 ms plus settle for the failure toast.
			for (int i = 0; i < 500 && !"图片上传失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(10);
				TestSupport.settle();
			}
		} finally {
			// pointApp runs in the finally block, so it also runs if the wait throws.
			s.pointApp();
		}
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void avatarTakenWithTheCameraIsUploadedAndSetOrPickedFromTheAlbum() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13910000553");
		s.setVerifyStatus(uid, 1);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		HostActivity host = myself();

		chooseInSheet(host, 0); // 拍照
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes the photo to its output and, as some do, adds a thumbnail to its answer
		TestSupport.shoot(camera.intent, 400, 300);
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// The uploaded object's key is built from the user id.
		String key = "avatar_" + uid + ".jpg";
		// Waits up to 200 rounds of 10 ms for both the stored file and the user's new avatar URL.
		for (int i = 0; i < 200 && (s.uploaded(key) == null || s.user(uid).avatar.isEmpty()); i++) {
			Thread.sleep(10);
			TestSupport.settle();
		}
		assertEquals(400, BitmapFactory.decodeByteArray(s.uploaded(key), 0, s.uploaded(key).length).getWidth());
		// The avatar URL is the image host plus the key, followed by a _t query parameter.
		assertTrue(s.user(uid).avatar.startsWith("http://img.m.carsite.example/" + key + "?_t="));
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the upload's loading dialog is closed

		chooseInSheet(host, 1); // 从手机相册选择
		Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
	}

	@Test
	public void cameraWithoutPermissionsAsksAndTheAnswerReachesTheTab() {
		BackendServer s = TestSupport.backend();
		s.setVerifyStatus(TestSupport.login("13910000554"), 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		HostActivity host = myself();

		chooseInSheet(host, 0); // 拍照
		assertEquals("请开启拍照和读取相册的权限", ShadowToast.getTextOfLatestToast());
		// The last permission request gives the request code and the permissions that were asked
		// for.
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		int[] answer = new int[asked.requestedPermissions.length];
		// Only CAMERA is denied and the rest are granted, and that is enough to produce the
		// shortage toast.
		for (int i = 0; i < answer.length; i++) {
			answer[i] = Manifest.permission.CAMERA.equals(asked.requestedPermissions[i])
					? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
		}
		host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer);
		TestSupport.settle();
		assertEquals("权限不足，该功能不可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraOpenedOnThePermissionAnswerWritesThroughTheProviderEvenIfTheTabIsMadeAgain() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13910000555");
		s.setVerifyStatus(uid, 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ActivityController<HostActivity> c = Robolectric.buildActivity(HostActivity.class).setup();
		TestSupport.settle();
		HostActivity host = c.get();
		host.findViewById(R.id.rb_myself).performClick();
		TestSupport.settle();

		chooseInSheet(host, 0); // 拍照
		ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
		// An int array starts at zero, which is PERMISSION_GRANTED, and a length of 3 matches the
		// three permissions asked for.
		host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]); // all granted (0)
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
		// The photo output is a content URI, so the camera writes through a provider and not to a
		// file path.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

		// recreate destroys and rebuilds the activity and its fragments, while the camera intent
		// taken earlier stays in use.
		host = c.recreate().get(); // the process was killed while the camera was open
		TestSupport.settle();
		TestSupport.shoot(camera, 400, 300);
		// The result carries no thumbnail, so the upload has to read the photo from the output
		// URI.
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());
		String key = "avatar_" + uid + ".jpg";
		for (int i = 0; i < 200 && s.uploaded(key) == null; i++) {
			Thread.sleep(10);
			TestSupport.settle();
		}
		// Width 400 shows that the full photo written through the provider was uploaded.
		assertEquals(400, BitmapFactory.decodeByteArray(s.uploaded(key), 0, s.uploaded(key).length).getWidth());
	}

	/**
	 * Item 0 of the sheet takes a photo and item 1 picks from the album, and the sheet is the
	 * latest dialog right after the portrait click.
	 */
	private static void chooseInSheet(HostActivity host, int item) {
		host.findViewById(R.id.iv_portrait).performClick();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_function);
		items.getChildAt(item).performClick();
		TestSupport.settle();
	}
}
