/*
 * Drives the order form OrderInfoActivity, opened with a car id under the mCarId extra. The form
 * loads that car, keeps the car count within bounds on plus and minus, prices the deposit by
 * count, and on commit creates the order and moves on to OrderInfo2Activity. Further tests cover
 * an unknown car and answers that cannot be read.
 */
package cn.alrarex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.OrderInfo2Activity;
import cn.alrarex.app.activity.OrderInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderCreateTest {

	/** Opened with a car id as MyModule.createOrder does: the form loads, plus/minus stay within 1..stock, commit orders. */
	@Test
	public void createOrderFromCar() {
		BackendServer s = OrderFixture.dealer("13800008601");
		// Read before ordering, so the drop in stock after commit can be checked.
		int stock = s.stock("102");
		Bundle bundle = new Bundle();
		bundle.putString("mCarId", "102");
		OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		assertEquals("丰田 凯美瑞", text(activity, R.id.tv_car_name));
		assertEquals("铂金珍珠白", text(activity, R.id.tv_outside_color));
		assertEquals("5000元", text(activity, R.id.tv_prepay_single));
		assertEquals("￥20.10万", text(activity, R.id.tv_total_price_middle));

		// Starting from 1, stock minus 1 clicks would reach stock; stock plus 1 clicks pushes past
		// it to prove the count stops at stock.
		for (int i = 0; i <= stock; i++) {
			activity.findViewById(R.id.iv_plus).performClick();
		}
		assertEquals(stock + "", ((EditText) activity.findViewById(R.id.edt_car_number)).getText().toString());
		// The deposit is 5000 yuan per car, so a stock of 3 gives 应付订金：￥15000元.
		assertEquals("应付订金：￥" + (5000 * stock) + "元", text(activity, R.id.tv_total_price_bottom));
		// Again more clicks than needed, to prove the count stops at 1.
		for (int i = 0; i <= stock; i++) {
			activity.findViewById(R.id.iv_minus).performClick();
		}
		assertEquals("1", ((EditText) activity.findViewById(R.id.edt_car_number)).getText().toString());

		// Committing one car creates an order at status 0 with number 1 and takes one car from
		// stock.
		activity.findViewById(R.id.btn_commit_order).performClick();
		TestSupport.settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderInfo2Activity.class.getName(), next.getComponent().getClassName());
		String orderId = OrderFixture.orderIdOf(next);
		assertEquals(0, s.order(orderId).status);
		assertEquals(1, s.order(orderId).number);
		assertEquals(stock - 1, s.stock("102"));
		assertTrue(activity.isFinishing());
	}

	/** The minus button before the car has loaded (here: an unknown car) keeps one car and no deposit. */
	@Test
	public void minusBeforeTheCarLoadsKeepsOneCar() {
		OrderFixture.dealer("13800008602");
		OrderInfoActivity activity = open("999");
		// Car 999 is unknown to the backend, so the car never loads.
		assertEquals("车源不存在", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.iv_minus).performClick();
		assertEquals("1", ((EditText) activity.findViewById(R.id.edt_car_number)).getText().toString());
		// With no car loaded there is no per-car deposit, so the total stays at 0.
		assertEquals("应付订金：￥0元", text(activity, R.id.tv_total_price_bottom));
	}

	/** A car or an order answer that cannot be read is reported and closes the loading dialog. */
	@Test
	public void unreadableAnswersCloseTheLoadingDialog() {
		BackendServer s = OrderFixture.dealer("13800008603");
		// Queued before the form opens; the format-error toast and the closed dialog are checked
		// right after opening.
		s.failNext("/order/create.json", 1, "成功");
		OrderInfoActivity activity = open("102");
		assertEquals(activity.getString(R.string.error_net_data_format), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.loadingDialog.isShowing());

		// This time the bad answer is queued only after the form has loaded, so it is the commit
		// that receives it.
		activity = open("102");
		s.failNext("/order/create.json", 1, "成功");
		activity.findViewById(R.id.btn_commit_order).performClick();
		TestSupport.settle();
		assertEquals(activity.getString(R.string.error_net_data_format), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.loadingDialog.isShowing());
	}

	private static OrderInfoActivity open(String carId) {
		Bundle bundle = new Bundle();
		bundle.putString("mCarId", carId);
		OrderInfoActivity activity = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		return activity;
	}

	private static String text(OrderInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
