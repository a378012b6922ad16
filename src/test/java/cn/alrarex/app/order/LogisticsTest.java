/*
 * Covers the logistics tracking screen for an order placed by the fixture. It checks that entries
 * show newest first, and that confirming receipt moves the order to finished and hands over to the
 * completed screen. It also checks the refusal before shipping, and an adapter update that arrives
 * on a worker thread. Each screen is built from OrderFixture.withOrder, so it gets the order id
 * extra the app uses.
 */
package cn.alrarex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.OrderCompleteActivity;
import cn.alrarex.app.adapter.LogisticsTrackAdapter;
import cn.alrarex.app.bean.LogisticsTrackBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

	/** A shipped order: entries newest first, confirming receipt finishes the order and shows it completed. */
	@Test
	public void trackAndConfirmReceipt() {
		BackendServer s = OrderFixture.dealer("13800008641");
		// Placed at status 3 before shipping; the second test shows that an order at status 2 is
		// treated as not shipped.
		String id = OrderFixture.order("103", 3);
		// The entries are given oldest first and the screen must reverse them, so row 0 holds the
		// second entry.
		s.ship(id, "上海", "北京", "已发车", "到达济南");
		LogisticsTrackActivity activity = Robolectric.buildActivity(LogisticsTrackActivity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		assertEquals("奥迪 A4L", ((TextView) activity.findViewById(R.id.tv_car_name_top)).getText().toString());
		List<View> rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_logistics));
		assertEquals(2, rows.size());
		assertEquals("到达济南", text(rows.get(0), R.id.tv_content));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.view_bottom).getVisibility());
		assertEquals("已发车", text(rows.get(1), R.id.tv_content));

		// Confirming receipt must set status 5, start OrderCompleteActivity and finish this
		// screen, all of which is checked below.
		activity.findViewById(R.id.tv_confirm).performClick();
		TestSupport.settle();
		assertEquals(5, s.order(id).status);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Built from the started intent itself, so the completed screen receives exactly the
		// extras the tracking screen sent.
		OrderCompleteActivity complete = Robolectric.buildActivity(OrderCompleteActivity.class, next).setup().get();
		TestSupport.settle();
		assertEquals("已完成", ((TextView) complete.findViewById(R.id.tv_order_status)).getText().toString());
		assertEquals("1台", ((TextView) complete.findViewById(R.id.tv_buy_num)).getText().toString());
		// Only the prefix and the century are checked, because the time is the moment of
		// confirmation.
		assertTrue(((TextView) complete.findViewById(R.id.tv_complete_time)).getText().toString().startsWith("确认时间 20"));
	}

	/** Before shipping the server refuses the track and the receipt; the screen stays with the server's word. */
	@Test
	public void notShippedIsRefusedAndAnAnswerWithoutDataClosesTheDialog() {
		BackendServer s = OrderFixture.dealer("13800008642");
		String id = OrderFixture.order("103", 2);
		LogisticsTrackActivity activity = Robolectric.buildActivity(LogisticsTrackActivity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		// The toast carries the server's refusal text.
		assertEquals("订单尚未发货", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.tv_confirm).performClick();
		TestSupport.settle();
		// The refused confirmation leaves the status at 2 and starts no other screen.
		assertEquals(2, s.order(id).status);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// an answer without data closes the loading dialog
		s.answerNext("/order/logistics.json", null);
		activity = Robolectric.buildActivity(LogisticsTrackActivity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		assertFalse(activity.loadingDialog.isShowing());
	}

	/** The load hands new entries over on its worker thread; a layout before the main thread runs must not crash. */
	@Test
	public void entriesHandedOverOffTheMainThreadChangeOnTheMainThread() throws Exception {
		BackendServer s = OrderFixture.dealer("13800008643");
		String id = OrderFixture.order("103", 3);
		s.ship(id, "上海", "北京", "已发车", "到达济南");
		LogisticsTrackActivity activity = Robolectric.buildActivity(LogisticsTrackActivity.class, OrderFixture.withOrder(id)).setup().get();
		TestSupport.settle();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_logistics);
		final LogisticsTrackAdapter adapter = (LogisticsTrackAdapter) list.getAdapter();
		final ArrayList<LogisticsTrackBean.LogisticsInfo> one = new ArrayList<>(Collections.singletonList(
				new Gson().fromJson("{\"info\": \"已到达北京\", \"currentTime\": 1}", LogisticsTrackBean.LogisticsInfo.class)));
		// The new list is handed over from a worker thread, as the screen's own load does.
		TestSupport.onWorker(() -> adapter.notifyData(one));
		// A layout pass runs before the main thread does; the adapter must still report the old
		// two entries, because the new list only takes effect on the main thread.
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
		assertEquals(2, adapter.getItemCount());
		// Running the main thread's pending work applies the one-entry list.
		TestSupport.settle();
		List<View> rows = OrderFixture.rows(list);
		assertEquals(1, rows.size());
		assertEquals("已到达北京", text(rows.get(0), R.id.tv_content));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
