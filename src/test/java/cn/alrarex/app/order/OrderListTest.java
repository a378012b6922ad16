/*
 * Exercises the order list in both of its hosts: OrderActivity, with its tab chosen by the status
 * extra, and OrderFragment inside a plain FragmentActivity. Orders are placed through OrderFixture
 * at chosen statuses, and rows are laid out and read. Each test checks which orders a tab holds,
 * which screen a row opens, or that the list reloads after a refresh_order_list broadcast or after
 * its view is made again.
 */
package cn.alrarex.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.OrderActivity;
import cn.alrarex.app.activity.OrderCompleteActivity;
import cn.alrarex.app.activity.OrderInfo2Activity;
import cn.alrarex.app.fragment.OrderFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/** Opened as MyselfFragment does (status 0); a status change elsewhere shows after "refresh_order_list". */
	@Test
	public void listLoadsAndRefreshesOnBroadcast() {
		BackendServer s = OrderFixture.dealer("13800008611");
		String id = OrderFixture.order("104", 0);
		Bundle bundle = new Bundle();
		// The status extra selects the tab shown first, here tab 0.
		bundle.putInt("status", 0);
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		List<View> rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_order));
		assertEquals(1, rows.size());
		assertEquals("订单号：" + id, text(rows.get(0), R.id.tv_order_id));
		assertEquals("待支付订金", text(rows.get(0), R.id.tv_order_status));

		s.setOrderStatus(id, 2);
		// The status change alone does not show; the broadcast makes the list reload.
		activity.sendBroadcast(new Intent("refresh_order_list"));
		TestSupport.settle();
		rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_order));
		assertEquals(1, rows.size());
		// At status 2 the order leaves tab 0, so the one row left has no order id view and is not
		// an order row.
		assertNull(rows.get(0).findViewById(R.id.tv_order_id));
	}

	/** The adapter's rules: tab 0 opens the detail, tab 1 logistics for status 4 else the detail, tab 2 the completed screen. */
	@Test
	public void rowOpensScreenByTabAndStatus() {
		OrderFixture.dealer("13800008612");
		// Orders are placed at statuses 1, 2, 4 and 5. Tab 1 lists only the status 2 and 4 orders,
		// tab 0 the status 1 order, and tab 2 the finished one.
		String pay = OrderFixture.order("104", 1);
		String balance = OrderFixture.order("104", 2);
		String shipped = OrderFixture.order("104", 4);
		String done = OrderFixture.order("104", 5);
		Bundle bundle = new Bundle();
		bundle.putInt("status", 1);
		OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		List<View> rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_order));
		assertEquals(2, rows.size());
		// The status 4 row offers logistics and the status 2 row offers the detail.
		assertEquals("查看物流", text(rows.get(0), R.id.tv_order_state));
		assertEquals("查看详情", text(rows.get(1), R.id.tv_order_state));
		assertOpens(activity, rows.get(0), LogisticsTrackActivity.class, shipped);
		assertOpens(activity, rows.get(1), OrderInfo2Activity.class, balance);

		((TabLayout) activity.findViewById(R.id.tab_order)).getTabAt(0).select();
		TestSupport.settle();
		rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_order));
		assertEquals("订金待确认", text(rows.get(0), R.id.tv_order_status));
		assertOpens(activity, rows.get(0), OrderInfo2Activity.class, pay);

		((TabLayout) activity.findViewById(R.id.tab_order)).getTabAt(2).select();
		TestSupport.settle();
		rows = OrderFixture.rows((RecyclerView) activity.findViewById(R.id.rv_order));
		assertOpens(activity, rows.get(0), OrderCompleteActivity.class, done);
	}

	/** OrderFragment shows the same list in any host and reloads on "refresh_order_list". */
	@Test
	public void fragmentLoadsAndRefreshes() {
		BackendServer s = OrderFixture.dealer("13800008613");
		String id = OrderFixture.order("104", 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its view exists before settle lets the load
		// finish.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, OrderFragment.newInstance()).commitNow();
		TestSupport.settle();
		RecyclerView rv = (RecyclerView) host.findViewById(R.id.rv_order);
		assertEquals("订单号：" + id, text(OrderFixture.rows(rv).get(0), R.id.tv_order_id));

		// Status 1 still belongs to tab 0, so the row stays in the list and shows its new status
		// text.
		s.setOrderStatus(id, 1);
		host.sendBroadcast(new Intent("refresh_order_list"));
		TestSupport.settle();
		assertEquals("订金待确认", text(OrderFixture.rows(rv).get(0), R.id.tv_order_status));
	}

	/** The fragment's view made again (detached, attached) lists the orders again. */
	@Test
	public void fragmentViewMadeAgainListsTheOrders() {
		OrderFixture.dealer("13800008614");
		String id = OrderFixture.order("104", 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OrderFragment fragment = (OrderFragment) OrderFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TestSupport.settle();
		// Detaching drops the fragment's view and attaching makes a new one; the new RecyclerView
		// must load the orders again.
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		TestSupport.settle();
		RecyclerView rv = (RecyclerView) host.findViewById(R.id.rv_order);
		assertEquals("订单号：" + id, text(OrderFixture.rows(rv).get(0), R.id.tv_order_id));
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
	 * the start caused by this click.
	 */
	private static void assertOpens(Activity activity, View row, Class<?> screen, String orderId) {
		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(orderId, OrderFixture.orderIdOf(next));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
