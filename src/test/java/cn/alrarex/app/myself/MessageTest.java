/*
 * Drives MessageActivity against the test backend. Rows are found by laying the RecyclerView out
 * at a fixed size and matching titles, while the backend's messages are looked up by type to check
 * read status and deletion. A tap opens a screen chosen by the message's type and marks the
 * message read through a request on ThreadPoolManager's long pool, which settle drives. Delete
 * mode and long press remove messages, after which the list reloads.
 */
package cn.alrarex.app.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CarDetailActivity;
import cn.alrarex.app.activity.LogisticsTrackActivity;
import cn.alrarex.app.activity.MessageActivity;
import cn.alrarex.app.activity.MsgDetailActivity;
import cn.alrarex.app.manger.ThreadPoolManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message list, opening a message by its type, and deleting.
 * A new user starts with the backend's two welcome messages (SYSTEM and CAR_INFO 101).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private static MessageActivity open() {
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Settling lets the list request answer before rows are read.
		TestSupport.settle();
		return activity;
	}

	/** Lays the list out and returns the row whose title is title (null if none). */
	private static View row(MessageActivity activity, String title) {
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_message);
		// Robolectric does not lay out views by itself. Measuring and laying out a 1080 by 5000
		// frame gives each row of these short lists a child view to search.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 5000);
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.tv_msg_title);
			// Rows without a title view are skipped.
			if (tv != null && title.equals(tv.getText().toString())) {
				return rv.getChildAt(i);
			}
		}
		return null;
	}

	private static int rowCount(MessageActivity activity) {
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_message);
		// The adapter count includes the "no messages" row when the list is empty, which a search
		// by title would miss.
		return rv.getAdapter().getItemCount();
	}

	private static BackendServer.Msg msg(String uid, String type) {
		// Returns the first backend message of that type, or null once it is deleted.
		for (BackendServer.Msg m : TestSupport.backend().messages(uid)) {
			if (type.equals(m.type)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void answerWithoutDataClosesTheLoadingDialog() {
		TestSupport.login("13700007106");
		// The next list answer carries no data, and the dialog must still close.
		TestSupport.backend().answerNext("/message/list.json", null);
		assertFalse(open().loadingDialog.isShowing());
	}

	@Test
	public void listLoadsAndAPlainMessageOpensItsDetail() {
		String uid = TestSupport.login("13700007101");
		BackendServer.Msg system = msg(uid, "SYSTEM");
		MessageActivity activity = open();
		assertEquals(2, rowCount(activity));
		View row = row(activity, system.title);
		TextView title = (TextView) row.findViewById(R.id.tv_msg_title);
		// An unread message has a bold title.
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle()); // unread

		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), next.getComponent().getClassName());
		MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, next).setup().get();
		assertEquals(system.content, ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(system.title, ((TextView) detail.findViewById(R.id.tv_title_base)).getText().toString());
		TestSupport.settle(); // marking it read is a request on the pool
		assertEquals(1, msg(uid, "SYSTEM").status);
	}

	/** The tap opens the message at once; marking it read waits its turn on the request pool, not on the main thread. */
	@Test
	public void aTapLeavesMarkingReadToTheRequestPool() throws Exception {
		String uid = TestSupport.login("13700007105");
		BackendServer.Msg system = msg(uid, "SYSTEM");
		MessageActivity activity = open();
		final CountDownLatch busy = new CountDownLatch(5);
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 5; i++) { // every pool thread busy with another request
			ThreadPoolManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					busy.countDown();
					try {
						release.await(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}
		// Waits until all five tasks are running, so the pool has no free thread when the tap
		// queues its mark-read request.
		assertTrue(busy.await(30, TimeUnit.SECONDS));
		try {
			row(activity, system.title).performClick();
			assertEquals(MsgDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// The status is still 0: the request waits behind the blocked tasks, yet the detail
			// screen has already started.
			assertEquals(0, msg(uid, "SYSTEM").status);
		} finally {
			// The tasks are released even when an assertion fails, which frees the pool for the
			// settle below.
			release.countDown();
		}
		TestSupport.settle();
		assertEquals(1, msg(uid, "SYSTEM").status);
	}

	@Test
	public void carAndLogisticsMessagesOpenTheirScreensAndAreMarkedRead() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13700007102");
		// The last argument, "9001", is what a tap passes on as the order id.
		s.addMessage(uid, "LOGISTICS_INFO", "订单已发货", "点击查看物流", "9001");
		MessageActivity activity = open();
		String carId = RuntimeEnvironment.getApplication().getString(R.string.intent_car_id);
		String orderId = RuntimeEnvironment.getApplication().getString(R.string.intent_order_id);

		row(activity, msg(uid, "CAR_INFO").title).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
		// The car message's id, 101, is passed as the car id extra.
		assertEquals("101", next.getStringExtra(carId));
		TestSupport.settle();
		assertEquals(1, msg(uid, "CAR_INFO").status);

		row(activity, "订单已发货").performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogisticsTrackActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9001", next.getStringExtra(orderId));
		TestSupport.settle();
		assertEquals(1, msg(uid, "LOGISTICS_INFO").status);
		// Opening the other messages leaves the system message unread.
		assertEquals(0, msg(uid, "SYSTEM").status);
	}

	@Test
	public void inDeleteModeTappedOrAllSelectedMessagesAreDeleted() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13700007103");
		BackendServer.Msg system = msg(uid, "SYSTEM");
		BackendServer.Msg car = msg(uid, "CAR_INFO");
		MessageActivity activity = open();
		TextView delete = (TextView) activity.findViewById(R.id.tv_delete);

		activity.findViewById(R.id.ll_right).performClick(); // the title's edit button
		// Delete mode shows the bottom bar.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_msg_bottom).getVisibility());
		row(activity, system.title).performClick();
		// In delete mode a tap only selects, starting nothing, and the button shows how many rows
		// are selected.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		TestSupport.settle();
		assertNull(msg(uid, "SYSTEM"));
		assertEquals(1, rowCount(activity));
		// the reload leaves delete mode: the bar is hidden and a tap opens the message again
		assertEquals(View.GONE, activity.findViewById(R.id.ll_msg_bottom).getVisibility());
		row(activity, car.title).performClick();
		assertEquals(CarDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.ll_right).performClick();
		activity.findViewById(R.id.tv_select_all).performClick();
		// With one message left, select all picks exactly one.
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		TestSupport.settle();
		// The backend holds no messages for the user any more.
		assertEquals(0, s.messages(uid).size());
		assertEquals(1, rowCount(activity)); // the "no messages" row
	}

	@Test
	public void longPressOffersToDeleteOneMessage() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13700007104");
		String carTitle = msg(uid, "CAR_INFO").title;
		MessageActivity activity = open();

		row(activity, carTitle).performLongClick();
		// Long press opens a sheet whose first entry is delete.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_function);
		assertEquals("删除", ((TextView) items.getChildAt(0)).getText().toString());
		items.getChildAt(0).performClick();
		TestSupport.settle();
		assertNull(msg(uid, "CAR_INFO"));
		assertNotNull(msg(uid, "SYSTEM"));
		assertEquals(1, rowCount(activity));
		// The deleted message's row is gone from the reloaded list.
		assertNull(row(activity, carTitle));
	}
}
