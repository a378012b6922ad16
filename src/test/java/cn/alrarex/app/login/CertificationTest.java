/*
 * Drives CertificationActivity end to end against the test backend. Each test logs a user in
 * through TestSupport, opens the screen with or without the come-from-login flag, and checks both
 * the views and what the backend then holds. Photos reach the upload either as a PNG file written
 * to the cache and returned as the album's answer, or through the camera intent that
 * TestSupport.shoot fills. waitForUpload then pumps the main looper until the loading dialog
 * closes. The flag decides where a successful submit goes: to HostActivity when opened from login;
 * otherwise the screen only finishes.
 */
package cn.alrarex.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CertificationActivity;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.biz.VerifyBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.io.File;
import java.io.FileOutputStream;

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

/**
 * CertificationActivity fills the form, picks the nature and both photos, uploads them and submits.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	/**
	 * Base64 of the image bytes that pickPhoto writes to a file and hands to the activity as the
	 * album's answer.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void formNaturePhotosSubmitThenMainScreen() throws Exception {
		BackendServer s = TestSupport.backend();
		// login returns the new user's uid, which both names the uploaded files and keys the
		// backend record.
		String uid = TestSupport.login("13900000601");
		// true opens the screen as it is opened right after login, so a successful submit must go
		// on to HostActivity.
		CertificationActivity a = open(true);
		// The phone row is filled from the logged-in user's number, not typed.
		assertEquals("13900000601", text(a, R.id.tv_tel));
		fillNames(a);

		// the picker opens from the nature row; a tap on the row under the centre turns to the second entry
		a.findViewById(R.id.ll_nature).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Idling lets the dialog lay out its list so the wheel has a height before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		View wheel = picker.findViewById(R.id.lv_single);
		// At 0.7 of the wheel's height the tap lands below the centre row, which turns the picker
		// to the second entry asserted next.
		tap(wheel, wheel.getHeight() * 0.7f);
		shadowOf(Looper.getMainLooper()).idle();
		picker.findViewById(R.id.tv_confirm).performClick();
		assertEquals("二级经销商", text(a, R.id.tv_nature));
		assertFalse(picker.isShowing());

		pickPhoto(a, R.id.iv_license);
		pickPhoto(a, R.id.iv_identity);
		// Uploads are stored under the slot name and the uid, so each photo is checked in its own
		// slot.
		assertNotNull(s.uploaded("license_" + uid + ".jpg"));
		assertNotNull(s.uploaded("identity_" + uid + ".jpg"));

		a.findViewById(R.id.submit_button).performClick();
		// Settling lets the commit request answer before the toast and the navigation are checked.
		TestSupport.settle();
		assertEquals(app.getString(R.string.notice_commit), ShadowToast.getTextOfLatestToast());
		assertEquals(HostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		BackendServer.User user = s.user(uid);
		// A fresh submission leaves the backend's verify status at 0.
		assertEquals(0, user.verifyStatus);
		assertEquals("二级经销商", user.verify.nature);
		// The stored license address is built from the uploaded file's name, which shows that the
		// upload's answer was the one submitted.
		assertEquals("http://img.cdn.example/license_" + uid + ".jpg", user.verify.license);
		assertEquals("http://img.cdn.example/identity_" + uid + ".jpg", user.verify.idCard);
	}

	@Test
	public void submitIsRefusedUntilFieldsAndBothPhotosAreThere() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13900000602");
		CertificationActivity a = open(true);
		View submit = a.findViewById(R.id.submit_button);
		// With nothing filled, the first check refuses the whole form.
		submit.performClick();
		assertEquals("信息不全，请检查之后再提交", ShadowToast.getTextOfLatestToast());

		fillNames(a);
		// confirming the picker without turning it takes the first entry
		a.findViewById(R.id.ll_nature).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals("4S店", text(a, R.id.tv_nature));
		// Names and nature now pass, so the missing license photo is the next refusal.
		submit.performClick();
		assertEquals("营业执照上传失败，请重新上传", ShadowToast.getTextOfLatestToast());

		pickPhoto(a, R.id.iv_license);
		// With the license uploaded, the identity photo is the one still missing.
		submit.performClick();
		assertEquals("身份证上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		// Settling before this check makes sure that no refused submit reached the backend late.
		assertNull(s.user(uid).verify);
		assertFalse(a.isFinishing());
	}

	@Test
	public void rejectedSubmissionIsLoadedAndSentAgain() {
		BackendServer s = TestSupport.backend();
		String mobile = "13900000603";
		String uid = TestSupport.login(mobile);
		// A previous submission is put into the backend directly through VerifyBiz, signed with
		// the salt that login stored.
		VerifyBiz.commitVerify(uid, LocalUtils.getString(app, "salt", ""), "旧车行", "租赁公司", "丰田", "李四", mobile,
				"http://img.cdn.example/l.jpg", "http://img.cdn.example/i.jpg");
		// Sets status -2 for the rejected case, then logs the same number in again after the
		// change.
		s.setVerifyStatus(uid, -2);
		TestSupport.login(mobile);

		// false: not opened from login, so no next screen is expected.
		CertificationActivity a = open(false);
		assertEquals("旧车行", text(a, R.id.edt_company));
		assertEquals("租赁公司", text(a, R.id.tv_nature));
		assertEquals("李四", text(a, R.id.edt_contacts));
		// Loading the earlier form must also close the loading dialog.
		assertFalse(a.loadingDialog.isShowing());

		// not come from login: a successful submit only closes the screen
		a.findViewById(R.id.submit_button).performClick();
		TestSupport.settle();
		// Resubmitting the loaded fields unchanged sets the status back to 0 and keeps the earlier
		// photo addresses, so the loaded addresses count as both photos.
		assertEquals(0, s.user(uid).verifyStatus);
		assertEquals("http://img.cdn.example/l.jpg", s.user(uid).verify.license);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** The camera opened on the permission answer writes to the provider's URI; its photo is uploaded, though its answer holds no extras. */
	@Test
	public void cameraOpenedOnThePermissionAnswerWritesThroughTheProviderAndItsPhotoIsUploaded() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13900000604");
		CertificationActivity a = open(true);
		chooseCamera(a, R.id.iv_license);
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		// Robolectric never answers a permission request by itself, so the answer is fed to the
		// activity by hand.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]); // all three granted (0)
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The camera is told to write through a content URI rather than a file URI.
		assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		// shoot writes a 400 by 300 image to the output the intent names.
		TestSupport.shoot(camera.intent, 400, 300);
		// The answer is an empty Intent, so the activity must find the photo from the URI it kept,
		// not from extras.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitForUpload(a);
		byte[] photo = s.uploaded("license_" + uid + ".jpg");
		// Decoding the uploaded bytes back to width 400 shows that they are the photo just shot.
		assertEquals(400, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}

	/** The screen is recreated while the camera is open: the new one still knows the photo's file and its slot. */
	@Test
	public void cameraResultAfterRecreationIsUploadedForTheTappedSlot() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13900000605");
		// With all three permissions granted ahead, tapping the camera entry starts the camera at
		// once, with no permission request.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<CertificationActivity> c = Robolectric.buildActivity(CertificationActivity.class,
				new Intent(app, CertificationActivity.class)).setup();
		chooseCamera(c.get(), R.id.iv_identity);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// recreate destroys the activity and builds a new one from the saved state; the camera
		// result goes to the new instance.
		CertificationActivity a = c.recreate().get();
		TestSupport.shoot(camera, 400, 300);
		// null data leaves the new instance only its restored state to find the file and the slot.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitForUpload(a);
		assertNotNull(s.uploaded("identity_" + uid + ".jpg"));
	}

	private CertificationActivity open(boolean fromLogin) {
		// The flag travels under the key held in a string resource, so the test and the activity
		// use the same key.
		Intent intent = new Intent(app, CertificationActivity.class)
				.putExtra(app.getString(R.string.is_come_from_login), fromLogin);
		CertificationActivity a = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
		// Settling lets the screen's first loads finish before the test reads it.
		TestSupport.settle();
		return a;
	}

	private static void fillNames(Activity a) {
		((EditText) a.findViewById(R.id.edt_company)).setText("申城汽车贸易有限公司");
		((EditText) a.findViewById(R.id.edt_brand)).setText("大众");
		((EditText) a.findViewById(R.id.edt_contacts)).setText("王经理");
	}

	/** Taps the photo, chooses the album entry of the sheet, answers the picker with a PNG file and waits for the upload. */
	private void pickPhoto(CertificationActivity a, int id) throws Exception {
		// Granted storage permissions skip the request, so the album picker starts at once.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Each call overwrites the same cache file; the slot decides the upload's name.
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(Base64.decode(PNG, Base64.DEFAULT));
		out.close();

		a.findViewById(id).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.ll_function)).getChildAt(1).performClick();
		// Choosing an entry must close the sheet.
		assertFalse(sheet.isShowing());
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The file URI stands as the picker's chosen content.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitForUpload(a);
	}

	/** Taps the photo and chooses the camera entry of the sheet, with external storage there. */
	private static void chooseCamera(CertificationActivity a, int id) {
		// A mounted state and registered StatFs counts of 1000 blocks let the activity find
		// external storage with room before it starts the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		a.findViewById(id).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_function)).getChildAt(0).performClick();
	}

	private static void waitForUpload(CertificationActivity a) throws Exception {
		// the upload answers on the SDK's threads, then on the main looper, where the loading dialog closes
		long end = System.currentTimeMillis() + 10000;
		// The loop runs for at most 10 s, sleeping 10 ms and idling the main looper each round;
		// the assert after it fails if the dialog is still up.
		while (a.loadingDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(a.loadingDialog.isShowing());
	}

	private static void tap(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, in the horizontal middle, read as a tap
		// rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
