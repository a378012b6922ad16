/*
 * Checks HomeFragment's list on HostActivity against the backend's /index.json. The recycler holds
 * a banner row, an entry row and then one row per recommended car. Each clickable part starts a
 * specific activity with a url or car id extra. Further tests cover a refused first load with
 * retry, failed and changed refreshes, and a data handover from a worker thread that only shows
 * after the main looper runs.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.CustomWebActivity;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.TestActivity;
import cn.alrarex.app.adapter.HomeAdapter;
import cn.alrarex.app.bean.CarInfoBean;
import cn.alrarex.app.bean.HomeBean;
import cn.alrarex.app.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab (HomeFragment, HomeAdapter) against /index.json. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static RecyclerView list(HostActivity host) {
		// The recycler is looked up through HomeFragment's view on every call, so a test gets the
		// current view after a refresh.
		return (RecyclerView) Screens.fragment(host, HomeFragment.class).getView().findViewById(R.id.rv_home);
	}

	@Test
	public void homeLoadsBannerHeadlinesEntriesAndCarsAndEachOpensItsPage() {
		TestSupport.login("13910000511");
		HostActivity host = Screens.host();
		RecyclerView list = list(host);
		// Two fixed rows plus two cars makes four: 2 + 2 = 4.
		assertEquals(2 + 2, list.getAdapter().getItemCount()); // banner, entries, the two recommended cars

		ViewPager pages = (ViewPager) ((ViewGroup) list.findViewById(R.id.convenientBanner)).getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		// The seed's first banner is the HREF kind, so it opens its web page.
		Intent page = Screens.click(host, pages.getChildAt(0)); // HREF banner: its web page
		assertEquals(CustomWebActivity.class.getName(), Screens.target(page));
		assertEquals("http://www.carsite.example/act/1.html", page.getStringExtra("url"));
		page = Screens.click(host, pages.getChildAt(1)); // CAR_INFO banner: that car's detail
		assertEquals(CarDetailActivity.class.getName(), Screens.target(page));
		assertEquals("101", page.getStringExtra("mCarId"));

		// headline ticker and the two car-type entries open their Weex pages
		String[] urls = {"/news.js", "/seckill-car.js", "/batch-car.js"};
		int[] ids = {R.id.textAd, R.id.tv_seckill_car, R.id.tv_batch_car};
		for (int i = 0; i < ids.length; i++) {
			page = Screens.click(host, list.findViewById(ids[i]));
			assertEquals(TestActivity.class.getName(), Screens.target(page));
			assertEquals(urls[i], page.getStringExtra("url"));
		}

		// Position 2 is the first car, right after the two fixed rows.
		View car = list.findViewHolderForAdapterPosition(2).itemView;
		assertEquals("2018款 280TSI 舒适型", Screens.text(car, R.id.tv_car_style));
		assertEquals("指导价格：20.59万", Screens.text(car, R.id.tv_price_guidance));
		page = Screens.click(host, car);
		assertEquals(CarDetailActivity.class.getName(), Screens.target(page));
		assertEquals("101", page.getStringExtra("mCarId"));
	}

	@Test
	public void refusedFirstLoadOffersRetryAndPullToRefreshAsksTheServerAgain() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13910000512");
		// An answer with code 0 makes the fragment toast the message and show its retry state
		// instead of the list.
		s.failNext("/index.json", 0, "服务器繁忙");
		HostActivity host = Screens.host();
		assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
		// Screens.shownState returns the view that the fragment currently displays for its state,
		// here the retry text.
		View retry = Screens.shownState(Screens.fragment(host, HomeFragment.class));
		assertEquals("加载失败，点击重试", ((TextView) retry).getText().toString());

		retry.performClick();
		TestSupport.settle();
		// A successful retry hides the retry view and fills the list with its four rows.
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(4, list(host).getAdapter().getItemCount());

		s.failNext("/index.json", 0, "刷新失败");
		Screens.pull((SwipeRefreshLayout) host.findViewById(R.id.srl_home));
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		// A failed refresh must still close the loading dialog it opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is closed again

		// banners() returns the backend's live array, so removing the HREF banner changes every
		// /index.json answer that follows.
		JsonArray banners = s.banners();
		JsonElement href = banners.remove(0);
		// The finally block restores the array even if an assertion fails, because later tests
		// share the seeded backend.
		try {
			Screens.pull((SwipeRefreshLayout) host.findViewById(R.id.srl_home));
			ViewPager pages = (ViewPager) ((ViewGroup) list(host).findViewById(R.id.convenientBanner)).getChildAt(0);
			assertEquals(1, pages.getAdapter().getCount()); // the banner follows the refreshed list
			Intent page = Screens.click(host, pages.getChildAt(0));
			assertEquals(CarDetailActivity.class.getName(), Screens.target(page));
			assertEquals("101", page.getStringExtra("mCarId"));
		} finally {
			// After the removal the array is [CAR_INFO]. set(0, href) gives [HREF] and returns
			// CAR_INFO, which add appends, so the array is back to [HREF, CAR_INFO].
			banners.add(banners.set(0, href)); // back to the seed's order
		}
	}

	/** A request task hands fewer cars over on its worker thread; a layout before the main thread runs must not crash. */
	@Test
	public void carsHandedOverOffTheMainThreadChangeOnTheMainThread() throws Exception {
		TestSupport.login("13910000513");
		HostActivity host = Screens.host();
		final RecyclerView list = list(host);
		final HomeAdapter adapter = (HomeAdapter) list.getAdapter();
		CarInfoBean car = new CarInfoBean();
		car.id = "102";
		car.name = "唯一车源";
		final ArrayList<CarInfoBean> one = new ArrayList<>(Collections.singletonList(car));
		// onWorker calls notifyData on another thread with no banners, one car and no news.
		TestSupport.onWorker(() -> adapter.notifyData(new ArrayList<HomeBean.Banner>(), one, new ArrayList<HomeBean.News>()));
		// A layout pass forced at a new size runs before the main looper, so the adapter still
		// reports its old four rows.
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
		assertEquals(4, adapter.getItemCount());
		TestSupport.settle();
		// After settle the change is applied: two fixed rows plus one car make three.
		assertEquals(3, adapter.getItemCount());
		assertEquals("唯一车源", Screens.text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tv_car_style));
	}
}
