/*
 * Exercises HostActivity's car-source tab against the backend. It covers the brand and car lists,
 * filtering by brand, the two tabs and the broadcasts that select them, a rebuilt view, the price
 * shown for each verify_status, and the picture used when none loads. Each test logs in its own
 * phone number, opens the host with Screens.host, taps rb_car_source and settles before reading a
 * list. The lists are read through ids, which maps adapter items to their id fields, so each
 * assertion compares an ordered id list written as a string.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.adapter.CarSourceListAdapter;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.fragment.CarSourceFragment;
import cn.alrarex.app.manger.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car-source tab (CarSourceFragment, CarBrandListAdapter, CarSourceListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class CarSourceTest {

	/**
	 * brands picks the cast, CarSourceBean.CarBrand for the brand list and CarInfoBean for the car
	 * list; passing the wrong flag throws ClassCastException. Items come from the adapter, not
	 * from child views, so rows that are not laid out are counted too.
	 */
	private static List<String> ids(ListView list, boolean brands) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			ids.add(brands ? ((CarSourceBean.CarBrand) item).id : ((CarInfoBean) item).id);
		}
		return ids;
	}

	@Test
	public void brandsAndCarsLoadABrandFiltersTheTabsSwitchTypeAndACarOpensItsPage() {
		TestSupport.login("13910000521");
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		ListView brands = (ListView) host.findViewById(R.id.rv_source_brand);
		ListView cars = (ListView) host.findViewById(R.id.rv_source_content);
		// On the first tab the seed gives brands 1 and 2 and cars 101 and 102.
		assertEquals("[1, 2]", ids(brands, true).toString());
		assertEquals("[101, 102]", ids(cars, false).toString());

		// choosing a brand (its logo) reloads only the cars of that brand
		brands.getChildAt(1).findViewById(R.id.iv_car_brand).performClick();
		TestSupport.settle();
		assertEquals("[102]", ids(cars, false).toString());
		// The brand list keeps both brands: only the car list is reloaded.
		assertEquals("[1, 2]", ids(brands, true).toString());

		// the second tab shows the wholesale cars and their brands, with no brand filter
		((TabLayout) host.findViewById(R.id.tab_source)).getTabAt(1).select();
		TestSupport.settle();
		assertEquals("[103, 104]", ids(cars, false).toString());
		// The second tab also replaces the brand list, here with 1 and 3.
		assertEquals("[1, 3]", ids(brands, true).toString());

		View row = cars.getChildAt(0);
		assertEquals("2018款 40 TFSI 时尚型", Screens.text(row, R.id.tv_car_name));
		// Screens.click returns the intent that the click started, and a car on this tab opens a
		// Weex page given url and carId extras.
		Intent page = Screens.click(host, row);
		assertEquals(TestActivity.class.getName(), Screens.target(page));
		assertEquals("/batch-detail.js", page.getStringExtra("url"));
		assertEquals("103", page.getStringExtra("carId"));
	}

	/** A reload hands its rows over on the pool's thread; the lists change only on the main thread. */
	@Test
	public void reloadedRowsChangeOnTheMainThread() throws Exception {
		TestSupport.login("13910000525");
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		ListView brands = (ListView) host.findViewById(R.id.rv_source_brand);
		ListView cars = (ListView) host.findViewById(R.id.rv_source_content);
		ThreadPoolExecutor pool = ThreadPoolManager.getLongPool();
		// The completed-task count is taken before the tab switch, so the loop below waits for
		// exactly the reload that the switch queues.
		long done = pool.getCompletedTaskCount();
		((TabLayout) host.findViewById(R.id.tab_source)).getTabAt(1).select();
		// Spins until at least one more pool task has completed, with no time limit, so a task
		// that never ends hangs the test.
		while (pool.getCompletedTaskCount() == done) {
			Thread.sleep(5);
		}
		// The task has finished but the main looper has not run, so both lists still hold the
		// first tab's rows.
		assertEquals("[1, 2]", ids(brands, true).toString());
		assertEquals("[101, 102]", ids(cars, false).toString());
		// settle runs the posted update, and only then do the lists show the second tab.
		TestSupport.settle();
		assertEquals("[1, 3]", ids(brands, true).toString());
		assertEquals("[103, 104]", ids(cars, false).toString());
	}

	/** "lease" selects the second tab; "sale" the first. */
	@Test
	public void leaseAndSaleBroadcastsSelectTheirTab() {
		TestSupport.login("13910000523");
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		TabLayout tabs = (TabLayout) host.findViewById(R.id.tab_source);
		// The broadcasts are sent through the host's own context, and sending "lease" both selects
		// the tab and reloads the cars.
		host.sendBroadcast(new Intent("lease"));
		TestSupport.settle();
		assertEquals(1, tabs.getSelectedTabPosition());
		assertEquals("[103, 104]", ids((ListView) host.findViewById(R.id.rv_source_content), false).toString());
		host.sendBroadcast(new Intent("sale"));
		TestSupport.settle();
		assertEquals(0, tabs.getSelectedTabPosition());
	}

	/** The tab's view made again (detached, attached) lists the brands and cars again. */
	@Test
	public void viewMadeAgainListsBrandsAndCars() {
		TestSupport.login("13910000524");
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		Fragment tab = Screens.fragment(host, CarSourceFragment.class);
		// commitNow on detach tears down the fragment's view, and attach builds a new one, so the
		// lists checked below are new instances.
		host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		TestSupport.settle();
		// The views are looked up through tab.getView() because the earlier ones were replaced.
		assertEquals("[1, 2]", ids((ListView) tab.getView().findViewById(R.id.rv_source_brand), true).toString());
		assertEquals("[101, 102]", ids((ListView) tab.getView().findViewById(R.id.rv_source_content), false).toString());
	}

	/** verify_status comes from /user/my.json (MyselfFragment stores it); only "2" sees the inner price. */
	@Test
	public void innerPriceShowsOnlyToAVerifiedMemberDealer() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13910000522");
		// statuses and prices pair by index: status 1 sees 17.80 and status 2 sees 17.50, both for
		// car 101.
		int[] statuses = {1, 2};
		String[] prices = {"17.80", "17.50"}; // car 101: garagePrice, innerPrice
		for (int i = 0; i < statuses.length; i++) {
			s.setVerifyStatus(uid, statuses[i]);
			// A new HostActivity on each pass loads the status set just before.
			HostActivity host = Screens.host();
			RecyclerView home = (RecyclerView) host.findViewById(R.id.rv_home);
			// Home list position 2 is the first recommended car, 101, which shows the same price
			// as the source row.
			assertTrue(Screens.text(home.findViewHolderForAdapterPosition(2).itemView, R.id.tv_price_mine).contains(prices[i] + "万"));
			host.findViewById(R.id.rb_car_source).performClick();
			TestSupport.settle();
			View row = ((ListView) host.findViewById(R.id.rv_source_content)).getChildAt(0);
			// Both statuses get the 车库价 label, and only the number differs.
			assertEquals("车库价：" + prices[i] + "万", Screens.text(row, R.id.tv_price_mine));
		}
	}

	/** A row rebound to a car whose picture can't be loaded shows the error picture, not the earlier car's. */
	@Test
	public void aReboundRowWithoutAPictureShowsTheErrorPicture() {
		TestSupport.login("13910000523");
		HostActivity host = Screens.host();
		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		ListView cars = (ListView) host.findViewById(R.id.rv_source_content);
		// bare has only an id and a name, so there is no picture for its row to load.
		CarInfoBean bare = new CarInfoBean();
		bare.id = "105";
		bare.name = "无图车源";
		((CarSourceListAdapter) cars.getAdapter()).notifyData(new ArrayList<>(Collections.singletonList(bare)));
		TestSupport.settle();
		View row = cars.getChildAt(0);
		assertEquals("无图车源", Screens.text(row, R.id.tv_car_name));
		ImageView picture = (ImageView) row.findViewById(R.id.iv_car);
		// getCreatedFromResId shows that the drawable was built from the weixianshi mipmap and not
		// left over from car 101.
		assertEquals(R.mipmap.weixianshi, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}
}
