/*
 * Drives the in-app web page screen and the WeChat callback screen under Robolectric. Page events
 * are fired by hand through the shadow WebView's clients. A helper finds the WebView inside the
 * screen's container, so each test can read the last loaded URL and trigger callbacks on it. The
 * tests cover the loading panel and title bar, the error-and-retry path, tel: links, the shop
 * page's share request and the callback screen closing itself. Posted work is flushed with
 * TestSupport.settle() before outcomes are checked.
 */
package cn.alrarex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.biz.ShopManageBiz;
import cn.alrarex.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * CustomWebActivity (BaseWebActivity) pages, and the WeChat callback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	/**
	 * Address the privacy link opens. The other tests reuse it as an ordinary page address, so the
	 * last loaded URL can be compared against it.
	 */
	private static final String PRIVACY = "http://www.carstore.example/app/privacy.html";

	@Test
	public void privacyLinkOpensThePageWithItsTitle() {
		// setup() takes the activity through create, start and resume, so the click below reaches
		// a laid-out view.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_private).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), intent.getComponent().getClassName());

		// Starting the web screen with the exact intent the login screen produced shows that its
		// extras alone are enough to load the page.
		CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
		TestSupport.settle();
		WebView webView = webView(web);
		assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.title_base).getVisibility());
		// Before any progress is reported, the loading panel is shown.
		assertEquals(View.VISIBLE, web.findViewById(R.id.ll_loading).getVisibility());

		// the title bar shows the title the page reports
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "隐私声明");
		// Progress 100 marks the load as complete. The panel hides and the WebView shows only
		// after this call and a settle.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		TestSupport.settle();
		assertEquals("隐私声明", ((TextView) web.findViewById(R.id.tv_title_base)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.ll_loading).getVisibility());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void failedLoadShowsRetryAndRetryReloads() {
		Intent intent = new Intent().putExtra("title", "问题帮助").putExtra("url", PRIVACY);
		CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
		WebView webView = webView(web);
		// -2 is WebViewClient's host lookup error code. The description string is what later
		// appears in the toast.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PRIVACY);
		TestSupport.settle();
		assertEquals(View.VISIBLE, web.findViewById(R.id.btn_retry).getVisibility());
		assertEquals(View.GONE, webView.getVisibility());
		// The toast is the reported description followed by a fixed hint, so a different
		// description changes this text.
		assertEquals("net::ERR_NAME_NOT_RESOLVED 或者检查网络", ShadowToast.getTextOfLatestToast());

		// The current client is kept so the check after the retry can prove that a new
		// WebChromeClient was installed instead of the old one being reused.
		WebChromeClient failedLoad = shadowOf(webView).getWebChromeClient();
		web.findViewById(R.id.btn_retry).performClick();
		TestSupport.settle();
		assertEquals(View.GONE, web.findViewById(R.id.btn_retry).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.ll_loading).getVisibility());
		// the page is loaded again, with a fresh progress watcher that shows it once done
		assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());
		assertNotSame(failedLoad, shadowOf(webView).getWebChromeClient());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		TestSupport.settle();
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	/** A phone link on the page opens the dialer; the WebView keeps its page. */
	@Test
	public void phoneLinkOpensTheDialerAndThePageStays() {
		Intent intent = new Intent().putExtra("title", "问题帮助").putExtra("url", PRIVACY);
		CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
		WebView webView = webView(web);
		// A true result means the WebView does not navigate itself. The activity starts a VIEW
		// intent for the tel: URI instead.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4000000000"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// The last loaded URL is still the privacy page, so the tel: link never went into the
		// WebView.
		assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());
	}

	/** The shop page's share asks the server on the pool: the tap returns at once, the board names the shop. */
	@Test
	public void shopPageShareAsksTheServerOffTheMainThread() {
		BackendServer s = TestSupport.backend();
		String mobile = "13800008701";
		s.setVerifyStatus(TestSupport.login(mobile), 1);
		// The uid used below comes from a second login of the same number, made after the verify
		// status was set.
		String uid = TestSupport.login(mobile);
		// Registering a shop under this name and then approving its review gives the server a shop
		// whose name the share title carries.
		ShopManageBiz.commitVerify("星光车行", "赵六", mobile, "北京市 北京市 海淀区", "中关村大街1号");
		s.setShopReview(uid, 1);
		Intent intent = new Intent().putExtra("title", "我的微店").putExtra("rightImg", true)
				.putExtra("url", "https://shop.example/shop/carList.htm?shopId=" + uid);
		CustomWebActivity web = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
		web.findViewById(R.id.ll_right).performClick();
		// There is no dialog yet, because the click returned before any answer arrived. The board
		// appears only after settle().
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TestSupport.settle();
		// The title is the shop name in 【】 followed by a fixed slogan. For example, 星光车行 gives
		// exactly the text asserted here.
		assertEquals("【星光车行】海量车源，特价大放送！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// a failed answer shows its message instead of the board
		s.failNext("/shop.json", 500, "服务器繁忙");
		web.findViewById(R.id.ll_right).performClick();
		TestSupport.settle();
		assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatCallbackScreenStartsAndCloses() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The callback screen finishes during setup, so it is already finishing when setup()
		// returns.
		assertTrue(entry.isFinishing());
	}

	/**
	 * Returns the first WebView among the direct children of rlayout_container.
	 */
	private static WebView webView(CustomWebActivity web) {
		ViewGroup container = (ViewGroup) web.findViewById(R.id.rlayout_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof WebView) {
				return (WebView) container.getChildAt(i);
			}
		}
		// container is non-null here, so this assertion always fails with the message, which stops
		// the test when no WebView child exists.
		assertNull("no WebView in the container", container);
		return null;
	}
}
