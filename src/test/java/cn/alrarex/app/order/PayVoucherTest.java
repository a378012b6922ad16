/*
 * Walks the payment voucher flow from the order detail to the upload screen. It goes through album
 * and camera photos, the upload to storage on the test backend, the commit and the success screen.
 * Photo results are fed back through Robolectric's result delivery. The tests then poll the
 * backend until the upload has arrived and the loading dialog has closed, before checking what was
 * stored.
 */
package cn.alrarex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.OrderInfo2Activity;
import cn.alrarex.app.activity.UploadPayBillActivity;
import cn.alrarex.app.activity.UploadSuccessActivity;

import com.google.gson.JsonObject;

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

@RunWith(RobolectricTestRunner.class)
public class PayVoucherTest {

	/** The success screen closes with the format message when the order answer holds no order. */
	@Test
	public void successScreenClosesOnAnAnswerWithoutItsOrder() {
		BackendServer s = OrderFixture.dealer("13800008632");
		String id = OrderFixture.order("104", 1);
		// The next detail answer is an empty JSON object, so it holds no order.
		s.answerNext("/order/detail.json", new JsonObject());
		UploadSuccessActivity success = Robolectric.buildActivity(UploadSuccessActivity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		assertEquals(success.getString(R.string.error_net_data_format), ShadowToast.getTextOfLatestToast());
		// The screen reports the format error and closes itself.
		assertTrue(success.isFinishing());
	}

	/** From the detail: no voucher is refused, an album photo goes up through Qiniu and is committed, success closes all. */
	@Test
	public void uploadAndCommitDepositVoucher() throws Exception {
		BackendServer s = OrderFixture.dealer("13800008631");
		String id = OrderFixture.order("104", 0);
		OrderInfo2Activity detail = Robolectric.buildActivity(OrderInfo2Activity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		detail.findViewById(R.id.tv_load_voucher).performClick();
		UploadPayBillActivity upload = Robolectric.buildActivity(UploadPayBillActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();

		// Committing with no photo chosen is refused with a notice and starts nothing.
		upload.findViewById(R.id.iv_commit).performClick();
		assertEquals(upload.getString(R.string.notice_not_paybill), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedActivity());

		// With the read permission already granted, choosing the album goes straight to the picker
		// without a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		upload.findViewById(R.id.iv_pay_bill).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.ll_function)).getChildAt(1).performClick();
		// The second entry of the sheet is the album, and its result is a content pick.
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A small real JPEG is written to the cache and returned as the picked file's URI, so the
		// screen gets a readable image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slip.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The storage key the screen must use for a deposit voucher.
		String key = "prepay_bill_" + id + ".jpg";
		// The upload finishes off the main thread. Settling up to 100 times waits for both the
		// stored file and the closed dialog, and the bound makes a stuck upload fail the assertion
		// instead of hanging.
		for (int i = 0; i < 100 && (s.uploaded(key) == null || upload.loadingDialog.isShowing()); i++) {
			TestSupport.settle();
		}
		assertNotNull(s.uploaded(key));

		// The commit sends the uploaded address: the status becomes 1 and the voucher field holds
		// the storage base followed by the key.
		upload.findViewById(R.id.iv_commit).performClick();
		TestSupport.settle();
		assertEquals(1, s.order(id).status);
		assertEquals("http://img.cdn.example/" + key, s.order(id).prepayBill);
		Intent next = shadowOf(upload).getNextStartedActivity();
		assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(upload.isFinishing());

		UploadSuccessActivity success = Robolectric.buildActivity(UploadSuccessActivity.class, next).setup().get();
		TestSupport.settle();
		assertEquals("订金待确认", ((TextView) success.findViewById(R.id.tv_order_status)).getText().toString());
		assertEquals("已付订金", ((TextView) success.findViewById(R.id.tv_extra2_key)).getText().toString());
		assertEquals(id, ((TextView) success.findViewById(R.id.tv_order_id)).getText().toString());
		// Confirming closes the success screen and the detail screen behind it.
		success.findViewById(R.id.btn_comfirm).performClick();
		assertTrue(success.isFinishing());
		assertTrue(detail.isFinishing());
	}

	/** The camera opened on the permission answer writes to the provider's URI; its photo is the voucher, though its answer holds no extras. */
	@Test
	public void cameraPhotoIsTheVoucher() throws Exception {
		BackendServer s = OrderFixture.dealer("13800008632");
		String id = OrderFixture.order("104", 0);
		OrderInfo2Activity detail = Robolectric.buildActivity(OrderInfo2Activity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		detail.findViewById(R.id.tv_load_voucher).performClick();
		ActivityController<UploadPayBillActivity> c = Robolectric.buildActivity(UploadPayBillActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		UploadPayBillActivity upload = c.get();
		// External storage is reported as mounted and given space figures, so the camera path
		// finds usable external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

		upload.findViewById(R.id.iv_pay_bill).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_function)).getChildAt(0).performClick();
		// The first sheet entry is the camera.
		ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
		upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]); // all granted (0)
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The camera is told to write to a content URI rather than a file path.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		upload = c.recreate().get(); // the process was killed while the camera was open
		// A 400-by-300 photo is written for the camera intent. The result below carries no extras,
		// so the screen must read the URI it handed out.
		TestSupport.shoot(camera, 400, 300);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());
		String key = "prepay_bill_" + id + ".jpg";
		for (int i = 0; i < 100 && (s.uploaded(key) == null || upload.loadingDialog.isShowing()); i++) {
			TestSupport.settle();
		}
		// A width of 400 shows that the stored bytes are the camera photo the screen pointed to.
		assertEquals(400, BitmapFactory.decodeByteArray(s.uploaded(key), 0, s.uploaded(key).length).getWidth());
	}
}
