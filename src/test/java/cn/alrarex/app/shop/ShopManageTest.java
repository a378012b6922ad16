/*
 * Robolectric tests of the shop management screen, run against the backend that TestSupport
 * starts. Each test makes an approved shop with approvedShop, builds ShopManageActivity and calls
 * TestSupport.settle() after each step that starts a request, so lists and intents show the
 * server's answer before any assert. The tests cover brand filtering, the detail and shop-page
 * intents, moving cars between the unlisted and listed tabs, reloading on return to the screen,
 * not blocking onStart on the server, and rows handed to the adapter from a worker thread. row()
 * reads laid-out children, so a position is a visible row.
 */
package cn.alrarex.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.ShopManageActivity;
import cn.alrarex.app.adapter.ShopCarSourceListAdapter;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.view.RightDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopManageTest {

	@Test
	public void carsLoadByBrandAndOpenDetailAndShopPage() {
		// The screen is built directly rather than reached from the myself tab, so approvedShop
		// must first leave the user verified with an accepted shop.
		String uid = approvedShop("13800008301");
		ShopManageActivity activity = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
		TestSupport.settle();
		ListView brands = activity.findViewById(R.id.rv_shop_source_brand);
		ListView cars = activity.findViewById(R.id.rv_shop_source_content);
		// A fresh shop starts with nothing listed, so the unlisted tab shows every car the backend
		// serves: three brands over four cars.
		assertEquals(3, brands.getAdapter().getCount());
		assertEquals(4, cars.getAdapter().getCount());

		row(brands, 0).findViewById(R.id.iv_car_brand).performClick(); // 大众: 101, 104
		TestSupport.settle();
		// The brand tap narrows the car list to that brand's two cars, and the first of them is
		// 101.
		assertEquals(2, cars.getAdapter().getCount());
		View first = row(cars, 0);
		assertEquals("车库价：17.80万", ((TextView) first.findViewById(R.id.tv_price_mine)).getText().toString());
		first.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("mCarId"));
		// A row tap starts the detail screen with the car's id and type as string extras.
		assertEquals("0", detail.getStringExtra("mCarType"));

		// ll_right opens the RightDialog, and its my-shop entry opens the shop page for this user.
		activity.findViewById(R.id.ll_right).performClick();
		RightDialog dialog = (RightDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_my_shop).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
		// Only the suffix is checked, so the test does not depend on the backend's base URL.
		assertTrue(page.getStringExtra("url").endsWith("/shop/carList.htm?shopId=" + uid));
		assertTrue(page.getBooleanExtra("rightImg", false));
		// the page's share (BaseWebActivity) names the shop the server gives: the same one
		assertEquals(uid, new Gson().fromJson(ShopManageBiz.getShopCarSource("1", null).getData(), CarSourceBean.class).shop.id);
	}

	/** Putting a car up moves it from the unlisted tab to the listed one; taking it down moves it back. */
	@Test
	public void upAndDownMoveCarBetweenTabs() {
		BackendServer s = TestSupport.backend();
		String uid = approvedShop("13800008302");
		ShopManageActivity activity = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
		TestSupport.settle();
		ListView cars = activity.findViewById(R.id.rv_shop_source_content);
		// Tapping a row's manage icon on the unlisted tab lists car 101. The backend then holds it
		// in shop.cars, and the unlisted list drops from four cars to three.
		row(cars, 0).findViewById(R.id.iv_shop_manage).performClick();
		TestSupport.settle();
		assertTrue(s.user(uid).shop.cars.contains("101"));
		assertEquals(3, cars.getAdapter().getCount());

		((TabLayout) activity.findViewById(R.id.shop_tab_source)).getTabAt(1).select();
		TestSupport.settle();
		assertEquals(1, cars.getAdapter().getCount());
		assertEquals("101", ((CarInfoBean) cars.getAdapter().getItem(0)).id);
		row(cars, 0).findViewById(R.id.iv_shop_manage).performClick();
		TestSupport.settle();
		assertTrue(s.user(uid).shop.cars.isEmpty());
		assertEquals(1, cars.getAdapter().getCount()); // the placeholder row
		// The placeholder row has no manage icon, and that is how this check tells it apart from a
		// car row.
		assertNull(row(cars, 0).findViewById(R.id.iv_shop_manage));
	}

	/** Back on the screen after a car was listed elsewhere: both lists show the reload, and a brand tap filters by the brand shown. */
	@Test
	public void returningShowsTheReloadedListsAndABrandTapFiltersByTheBrandShown() {
		approvedShop("13800008304");
		ActivityController<ShopManageActivity> screen = Robolectric.buildActivity(ShopManageActivity.class).setup();
		TestSupport.settle();
		// Stopping and then restarting the screen runs its return path (onRestart, onStart,
		// onResume) rather than a fresh create.
		screen.pause().stop();
		// Car 102 is listed while the screen is stopped, so only a reload on return can show the
		// change.
		ShopManageBiz.upShopCar("102"); // its brand leaves the unlisted tab
		screen.restart().resume();
		TestSupport.settle();
		ListView brands = screen.get().findViewById(R.id.rv_shop_source_brand);
		ListView cars = screen.get().findViewById(R.id.rv_shop_source_content);
		// After the reload, one brand is gone and one car is gone: brands go from 3 to 2 and cars
		// from 4 to 3.
		assertEquals(2, brands.getAdapter().getCount());
		assertEquals(3, cars.getAdapter().getCount());
		// Position 1 now holds a different brand than before the reload, and its only car is 103.
		// The result is 103 only if the tap uses the reloaded brand list.
		row(brands, 1).findViewById(R.id.iv_car_brand).performClick();
		TestSupport.settle();
		assertEquals(1, cars.getAdapter().getCount());
		assertEquals("103", ((CarInfoBean) cars.getAdapter().getItem(0)).id);
	}

	/** Coming back to the screen does not wait for the server: the reload runs on the request pool. */
	@Test
	public void returningDoesNotWaitForTheServer() {
		BackendServer s = TestSupport.backend();
		approvedShop("13800008305");
		ActivityController<ShopManageActivity> screen = Robolectric.buildActivity(ShopManageActivity.class).setup();
		TestSupport.settle();
		screen.pause().stop();
		long took;
		// While this thread holds the lock the backend cannot reply, so resume() returns quickly
		// only if no reply is awaited on this thread.
		synchronized (s) { // the stand-in answers under its own lock: held, it is a server that is slow to answer
			long start = System.currentTimeMillis();
			screen.restart().resume();
			took = System.currentTimeMillis() - start;
		}
		TestSupport.settle();
		assertTrue("onStart waited " + took + " ms", took < 5000);
		// After the block the lock is free, and settling lets the reload finish with all four
		// cars.
		assertEquals(4, ((ListView) screen.get().findViewById(R.id.rv_shop_source_content)).getAdapter().getCount());
	}

	/** A request task hands new rows over on its worker thread; a layout before the main thread runs must not crash. */
	@Test
	public void rowsHandedOverOffTheMainThreadChangeOnTheMainThread() throws Exception {
		approvedShop("13800008303");
		ShopManageActivity activity = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
		TestSupport.settle();
		final ListView cars = activity.findViewById(R.id.rv_shop_source_content);
		final ShopCarSourceListAdapter adapter = (ShopCarSourceListAdapter) cars.getAdapter();
		// A one-item list copied from row 1 is the new data handed to the adapter.
		final ArrayList<CarInfoBean> one = new ArrayList<>(Collections.singletonList((CarInfoBean) adapter.getItem(1)));
		TestSupport.onWorker(() -> adapter.notifyData(one));
		// Growing the bounds by one pixel makes layout() actually run. It then reads the adapter
		// while the worker's change is still pending, which is the case that must not crash.
		cars.layout(0, 0, cars.getWidth() + 1, cars.getHeight() + 1);
		// The count is still 4 because notifyData defers the swap until the main thread runs.
		assertEquals(4, adapter.getCount());
		TestSupport.settle();
		assertEquals(1, cars.getAdapter().getCount());
		assertEquals(one.get(0).name, ((TextView) row(cars, 0).findViewById(R.id.tv_car_name)).getText().toString());
	}

	/**
	 * Builds a user the shop screens accept: logged in, verified, with a submitted shop whose
	 * review is set to 1. The second login follows the verify change, the same order the review
	 * test uses before the app treats the user as certified. Returns the backend uid, which is
	 * also the shopId in page URLs.
	 */
	private static String approvedShop(String mobile) {
		BackendServer s = TestSupport.backend();
		TestSupport.login(mobile);
		String uid = s.uidOf(mobile);
		s.setVerifyStatus(uid, 1);
		TestSupport.login(mobile);
		ShopManageBiz.commitVerify("车行" + mobile, "赵六", mobile, "北京市 北京市 海淀区", "中关村大街1号");
		s.setShopReview(uid, 1);
		return uid;
	}

	/**
	 * getChildAt counts from the first visible row, so the position matches the adapter only while
	 * the list is scrolled to the top, as in these tests.
	 */
	private static View row(ListView list, int position) {
		return list.getChildAt(position);
	}
}
