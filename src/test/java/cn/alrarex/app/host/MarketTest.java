/*
 * Tests the car market list against /car_market/list.json, in CarMarketActivity and in
 * MarketFragment on its own. A refused first load leaves one blank row and a toast, and a
 * pull-to-refresh then loads the three seeded entries with their formatted prices. Group titles
 * are checked twice over rows arranged by the test, so a rebind must give the same result. Each
 * test logs in a distinct phone number before building its screen.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CarMarketActivity;
import cn.alrarex.app.adapter.CarMarketListAdapter;
import cn.alrarex.app.bean.CarListMarket;
import cn.alrarex.app.fragment.MarketFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car market list (CarMarketActivity, MarketFragment, CarMarketListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	@Test
	public void refusedAnswerLeavesTheEmptyRowAndPullToRefreshLoadsTheList() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13910000541");
		s.failNext("/car_market/list.json", 0, "暂无行情");
		CarMarketActivity market = Robolectric.buildActivity(CarMarketActivity.class).setup().get();
		TestSupport.settle();
		assertEquals("暂无行情", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) market.findViewById(R.id.rv_market);
		// Without data the adapter still reports one row, whose title is empty.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", Screens.text(list.getChildAt(0), R.id.tv_market_title));

		Screens.pull((SwipeRefreshLayout) market.findViewById(R.id.srl_market_source));
		// The refresh loads the three seeded entries.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("大众2018款 280TSI 舒适型", Screens.text(first, R.id.tv_market_title));
		assertEquals("帕萨特", Screens.text(first, R.id.tv_car_serie));
		assertEquals("20.59万", Screens.text(first, R.id.tv_guide_price));
		// Both prices show with two decimals and the 万 suffix.
		assertEquals("17.60万", Screens.text(first, R.id.tv_market_price));
		assertEquals("凯美瑞 行情", Screens.text(list.getChildAt(1), R.id.tv_car_serie)); // later rows show their title
	}

	/** Rows of one model form a group: its title shows on the group's first row only, on every refresh. */
	@Test
	public void eachModelGroupShowsItsTitleOnce() {
		TestSupport.login("13910000542");
		CarMarketActivity market = Robolectric.buildActivity(CarMarketActivity.class).setup().get();
		TestSupport.settle();
		ListView list = (ListView) market.findViewById(R.id.rv_market);
		CarMarketListAdapter adapter = (CarMarketListAdapter) list.getAdapter();
		// Two loaded items with different models are reused to build the test's own sequence.
		CarListMarket.CarMarket first = (CarListMarket.CarMarket) adapter.getItem(0);
		CarListMarket.CarMarket second = (CarListMarket.CarMarket) adapter.getItem(1);
		// first, first, second, second forms two groups of two rows.
		adapter.notifyData(new ArrayList<>(Arrays.asList(first, first, second, second)));
		for (int pass = 0; pass < 2; pass++) {
			TestSupport.settle();
			// Titles are expected on rows 0 and 2, the first row of each group.
			int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
			for (int i = 0; i < shown.length; i++) {
				assertEquals("row " + i, shown[i], list.getChildAt(i).findViewById(R.id.tv_market_title).getVisibility());
			}
			// On the second pass every row is bound again, so visibility must come out the same
			// when worked out a second time.
			adapter.notifyDataSetChanged(); // the rows are made again, in the same order
		}
	}

	/** MarketFragment (not on a tab of this version) loads the same list; hosted here in a bare activity. */
	@Test
	public void marketFragmentLoadsTheList() {
		TestSupport.login("13910000543");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MarketFragment fragment = (MarketFragment) MarketFragment.newInstance();
		// android.R.id.content is the activity's root content container, and commitNow attaches
		// the fragment before settle.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TestSupport.settle();
		// The list is found inside the view that the fragment shows for its loaded state.
		ListView list = (ListView) Screens.shownState(fragment).findViewById(R.id.rv_market);
		assertEquals(3, list.getAdapter().getCount());
	}
}
