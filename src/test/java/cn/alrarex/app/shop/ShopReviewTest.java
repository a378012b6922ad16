/*
 * Tests the routes into and out of shop review. The waiting screen's button leads back to
 * HostActivity on the myself tab, and the myself page's shop entry picks its destination from the
 * verify status and the shop's review code. shopEntryFollowsReviewCode changes the backend between
 * clicks on one host and reads each started intent with getNextStartedActivity, which removes it
 * from the queue, so every click is checked on its own.
 */
package cn.alrarex.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.ShopManageActivity;
import cn.alrarex.app.activity.ShopRegisterActivity;
import cn.alrarex.app.activity.ShopWaitAnditActivity;
import cn.alrarex.app.bean.CarSourceBean;
import cn.alrarex.app.biz.ShopManageBiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopReviewTest {

	@Test
	public void waitingScreenReturnsToMyselfTab() {
		TestSupport.login("13800008201");
		Bundle bundle = new Bundle();
		// The "register" value selects the submitted-and-waiting text checked below.
		bundle.putString("activityName", "register");
		ShopWaitAnditActivity activity = Robolectric.buildActivity(ShopWaitAnditActivity.class,
				new Intent().putExtras(bundle)).setup().get();
		assertEquals("成功提交资料,请耐心等待审核", ((TextView) activity.findViewById(R.id.wait_text)).getText().toString());

		activity.findViewById(R.id.wait_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
		// The returned intent is rebuilt into a real HostActivity, so the test checks which tab it
		// selects on arrival.
		HostActivity host = Robolectric.buildActivity(HostActivity.class, next).setup().get();
		TestSupport.settle();
		assertTrue(((RadioButton) host.findViewById(R.id.rb_myself)).isChecked());
	}

	/** The shop entry on "myself" follows the review code of /shop.json; an uncertified dealer is stopped first. */
	@Test
	public void shopEntryFollowsReviewCode() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13800008202");
		HostActivity host = myselfTab();
		host.findViewById(R.id.ll_service_manager).performClick();
		TestSupport.settle();
		assertEquals("您还未通过认证，无法管理店铺", ShadowToast.getTextOfLatestToast());
		// An unverified user gets a toast and no screen is started.
		assertNull(shadowOf(host).getNextStartedActivity());

		String uid = s.uidOf("13800008202");
		s.setVerifyStatus(uid, 1);
		// The host is rebuilt after the fresh login, so the myself page sees the new verify
		// status.
		TestSupport.login("13800008202");
		host = myselfTab();
		host.findViewById(R.id.ll_service_manager).performClick();
		TestSupport.settle();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ShopRegisterActivity.class.getName(), next.getComponent().getClassName());
		// With no shop on the server, the form opens with no extras, meaning a blank registration.
		assertNull(next.getExtras());

		ShopManageBiz.commitVerify("星光车行", "王五", "13800008202", "上海市 上海市 浦东新区", "世纪大道88号");
		host.findViewById(R.id.ll_service_manager).performClick();
		TestSupport.settle();
		assertEquals(ShopWaitAnditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// After a rejection, the form opens prefilled with the stored shop as the "shop" extra.
		s.setShopReview(uid, -1);
		host.findViewById(R.id.ll_service_manager).performClick();
		TestSupport.settle();
		next = shadowOf(host).getNextStartedActivity();
		assertEquals(ShopRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("星光车行", ((CarSourceBean.Shop) next.getSerializableExtra("shop")).name);

		s.setShopReview(uid, 1);
		host.findViewById(R.id.ll_service_manager).performClick();
		TestSupport.settle();
		assertEquals(ShopManageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	private static HostActivity myselfTab() {
		Bundle bundle = new Bundle();
		// Opens HostActivity with the same activitySource extra, so the myself page and its
		// ll_service_manager entry are showing.
		bundle.putString("activitySource", "shopWaitAndit");
		HostActivity host = Robolectric.buildActivity(HostActivity.class, new Intent().putExtras(bundle)).setup().get();
		TestSupport.settle();
		return host;
	}
}
