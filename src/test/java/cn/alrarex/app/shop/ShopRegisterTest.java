/*
 * Robolectric tests of the shop registration form, which is filled in from a CarSourceBean.Shop
 * passed as the "shop" extra. One test corrects a rejected shop, picks a new region on the address
 * wheels and checks the backend record and the waiting screen that follows. The other checks that
 * validation toasts stop a submit before any request is made. popupRoot finds the picker's own
 * window, and tapItem drives a WheelView with synthetic touches.
 */
package cn.alrarex.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.ShopRegisterActivity;
import cn.alrarex.app.activity.ShopWaitAnditActivity;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.wheelview.WheelView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopRegisterTest {

	/** A rejected shop is handed in the way MyselfFragment does; the region comes from the picker. */
	@Test
	public void rejectedShopIsCorrectedAndSubmitted() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13800008101");
		ShopManageBiz.commitVerify("老店", "张三", "13800008101", "北京市 北京市 朝阳区", "朝阳路100号");
		// A review of -1 marks the shop rejected, and getShopCarSource returns the shop record
		// that prefills the form.
		s.setShopReview(uid, -1);
		CarSourceBean.Shop shop = new Gson().fromJson(ShopManageBiz.getShopCarSource("1", null).getData(), CarSourceBean.class).shop;
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		ShopRegisterActivity activity = Robolectric.buildActivity(ShopRegisterActivity.class,
				new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		assertEquals("老店", text(activity, R.id.shop_name));
		assertEquals("北京市 北京市 朝阳区", text(activity, R.id.shop_region));

		activity.findViewById(R.id.shop_clause).performClick();
		assertEquals(CustomWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// shop_region2 opens the address picker. Its wheels live in a separate window, so they are
		// looked up with popupRoot.
		activity.findViewById(R.id.shop_region2).performClick();
		TestSupport.settle();
		View popup = popupRoot();
		tapItem((WheelView) popup.findViewById(R.id.wv_address_province), 2); // 广东省
		TestSupport.settle();
		tapItem((WheelView) popup.findViewById(R.id.wv_address_city), 1);     // 深圳市
		TestSupport.settle();
		popup.findViewById(R.id.tv_address_sure).performClick();
		// Only the province and city are tapped. The district shown is whatever the district wheel
		// holds after the city change.
		assertEquals("广东省 深圳市 南山区", text(activity, R.id.shop_region));

		((EditText) activity.findViewById(R.id.shop_name)).setText("新店");
		activity.findViewById(R.id.shop_register_btn).performClick();
		TestSupport.settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopWaitAnditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("register", next.getStringExtra("activityName"));
		assertEquals("新店", s.user(uid).shop.name);
		assertEquals("广东省 深圳市 南山区", s.user(uid).shop.area);
		// Resubmitting stores the edited name and area and resets the review to 0.
		assertEquals(0, s.user(uid).shop.review);
	}

	/** A missing field or an address under five characters is refused before any request. */
	@Test
	public void incompleteFormIsRefused() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13800008102");
		Bundle bundle = new Bundle();
		// Gson parses leniently by default, so the unquoted names and single-quoted values in this
		// literal are accepted.
		bundle.putSerializable("shop", new Gson().fromJson("{name:'车行',contact:'李四',mobile:'13800008102',"
				+ "area:'上海市 上海市 浦东新区',address:'人民路1号'}", CarSourceBean.Shop.class));
		ShopRegisterActivity activity = Robolectric.buildActivity(ShopRegisterActivity.class,
				new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		((EditText) activity.findViewById(R.id.shop_name)).setText("");
		activity.findViewById(R.id.shop_register_btn).performClick();
		TestSupport.settle();
		assertEquals("信息不全，请检查之后再提交", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.shop_name)).setText("车行");
		((EditText) activity.findViewById(R.id.shop_address)).setText("人民路1");
		activity.findViewById(R.id.shop_register_btn).performClick();
		TestSupport.settle();
		assertEquals("详细地址信息不能少于5位数", ShadowToast.getTextOfLatestToast());
		// No shop was ever created for this user, and no screen was started.
		assertNull(s.user(uid).shop);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static String text(ShopRegisterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View popupRoot() {
		// Popups are window roots of their own, outside the activity's decor view. isShown skips
		// roots that are no longer visible.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown() && root.findViewById(R.id.wv_address_province) != null) {
				return root;
			}
		}
		throw new AssertionError("address picker not shown");
	}

	/** Taps the row `rows` below the wheel's centre row. */
	private static void tapItem(WheelView wheel, int rows) {
		assertNotNull(wheel.getAdapter());
		// This assumes five visible rows, each a fifth of the wheel's height. For a 500 px wheel,
		// rows = 2 gives y = 250 + 200 = 450.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and then an UP at the same point 50 ms apart reads as a tap, not a scroll.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
