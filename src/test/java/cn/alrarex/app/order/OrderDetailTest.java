/*
 * Checks the order detail screen OrderInfo2Activity for orders the fixture places at chosen
 * statuses. It covers what the screen shows, the payee copy, the hand-off to the voucher upload
 * and cancellation. It also checks how the extra rows and the bottom bar follow the status. Status
 * changes are made on the backend and a new screen is then opened, so a fresh load sees them.
 */
package cn.alrarex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.OrderInfo2Activity;
import cn.alrarex.app.activity.UploadPayBillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/** A new order: the detail loads, the payee is copied, "load voucher" opens the upload, cancel asks then cancels. */
	@Test
	public void detailCopyVoucherAndCancel() {
		BackendServer s = OrderFixture.dealer("13800008621");
		// Status 0 is an order still awaiting its deposit.
		String id = OrderFixture.order("104", 0);
		OrderInfo2Activity activity = open(id);
		assertEquals("大众 朗逸", text(activity, R.id.tv_car_name));
		assertEquals(id, text(activity, R.id.tv_order_id));
		assertEquals("待支付订金", text(activity, R.id.tv_order_status));

		// Copying must put the company, its bank and the account on the clipboard as one text,
		// joined by CRLF.
		activity.findViewById(R.id.tv_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(activity.getString(R.string.company) + "\r\n" + activity.getString(R.string.company_bank) + "\r\n"
				+ activity.getString(R.string.company_bank_id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		activity.findViewById(R.id.tv_load_voucher).performClick();
		// The upload screen receives the order id and the status as a string, here 0.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UploadPayBillActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, OrderFixture.orderIdOf(next));
		assertEquals("0", next.getStringExtra(activity.getString(R.string.intent_order_status)));

		activity.findViewById(R.id.tv_cancel_order).performClick();
		// Cancelling first asks in a dialog, and the status must stay 0 until the dialog is
		// confirmed.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定取消订单么？", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
		assertEquals(0, s.order(id).status);
		// Confirming cancels the order on the backend (status -1), shows a toast and closes the
		// screen.
		confirm.findViewById(R.id.tv_confirm).performClick();
		TestSupport.settle();
		assertEquals(-1, s.order(id).status);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** The status decides the extra rows and the bottom bar; at status 2 the second button calls service instead of cancelling. */
	@Test
	public void viewFollowsStatus() {
		BackendServer s = OrderFixture.dealer("13800008622");
		// At status 1 the deposit is paid and the bottom bar is hidden.
		String id = OrderFixture.order("104", 1);
		OrderInfo2Activity activity = open(id);
		assertEquals("已付订金", text(activity, R.id.tv_extra2_key));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_order_info_bottom).getVisibility());

		// Changed on the backend; a new screen is then opened so the change is loaded.
		s.setOrderStatus(id, 2);
		activity = open(id);
		assertEquals("已付订金", text(activity, R.id.tv_extra1_key));
		assertEquals("应付尾款", text(activity, R.id.tv_extra2_key));
		assertEquals("上传尾款支付凭证", text(activity, R.id.tv_load_voucher));
		assertEquals("联系客服", text(activity, R.id.tv_cancel_order));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_order_info_bottom).getVisibility());
		// At status 2 the second button is labelled for customer service and opens a call dialog
		// with the service number instead of a cancel prompt. Confirming that dialog leaves the
		// order and the screen as they were.
		activity.findViewById(R.id.tv_cancel_order).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("4000000000", ((TextView) call.findViewById(R.id.tv_dialog_content)).getText().toString());
		call.findViewById(R.id.tv_confirm).performClick();
		TestSupport.settle();
		assertEquals(2, s.order(id).status);
		assertFalse(activity.isFinishing());

		// At status 3 the balance is paid and the bar is hidden again.
		s.setOrderStatus(id, 3);
		activity = open(id);
		assertEquals("已付尾款", text(activity, R.id.tv_extra2_key));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_order_info_bottom).getVisibility());
	}

	private static OrderInfo2Activity open(String orderId) {
		OrderInfo2Activity activity = Robolectric.buildActivity(OrderInfo2Activity.class, OrderFixture.withOrder(orderId)).setup().get();
		TestSupport.settle();
		return activity;
	}

	private static String text(OrderInfo2Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
