/*
 * Exercises the Weex host screen: opening it from title and url extras, how its url field is
 * rewritten, and the module methods a page script calls through its WXSDKInstance. Each test logs
 * in first, opens the screen with open(), then drives it with js(), which calls callModuleMethod
 * and settles queued work before the assertions. Module calls are observed through their side
 * effects: started intents, dialogs, toasts, the title bar, the shared loading dialog and a map
 * the signing call fills in place. Private state that no view shows is read by reflection.
 */
package cn.alrarex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.utils.LocalUtils;

import com.pingplusplus.android.PaymentActivity;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * TestActivity (the Weex host) and the modules a page calls through the Weex stand-in's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {

	/**
	 * Uid of the account logged in before each test. The signing call and the user handed to a
	 * next Weex page must carry it.
	 */
	private String uid;

	@Before
	public void logIn() {
		uid = TestSupport.login("13900009001");
	}

	@Test
	public void rendersThePageNamedByItsExtras() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		assertEquals("秒杀详情", text(a, R.id.tv_title_base));
		TextView page = (TextView) ((FrameLayout) a.findViewById(R.id.weex_member)).getChildAt(0);
		assertEquals("Weex page: /seckill-detail.js", page.getText().toString());
		// After settle() the loading dialog is no longer showing.
		assertFalse(a.loadingDialog.isShowing());
	}

	/** "//x" gets "http:" in front, any other "/x" "file", "http:file" is cut off, others stay. */
	@Test
	public void urlMapping() throws Exception {
		assertEquals("file/x.js", mappedUrl("/x.js"));
		assertEquals("http://x.js", mappedUrl("//x.js"));
		assertEquals("file/x.js", mappedUrl("http:filefile/x.js"));
		assertEquals("x.js", mappedUrl("x.js"));
	}

	@Test
	public void startedWithoutTitleOrUrlItOpensWithoutAPage() {
		// Built without an intent, so neither the title extra nor the url extra exists.
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		// With no page, no Weex instance is created, yet the screen stays open instead of
		// finishing.
		assertNull(a.mWXSDKInstance);
		assertFalse(a.isFinishing());
	}

	@Test
	public void aUserWithNoStoredVerifyStatusStillGetsThePage() {
		// commit() writes synchronously, so the key is already removed when the screen opens
		// below.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("verify_status").commit();
		TestActivity a = open("页面", "/x.js");
		TextView page = (TextView) ((FrameLayout) a.findViewById(R.id.weex_member)).getChildAt(0);
		assertEquals("Weex page: /x.js", page.getText().toString());
	}

	@Test
	public void signatureParametersSignsTheMapWithTheStoredSalt() throws Exception {
		TestActivity a = open("我的", "/member-home.js");
		Map<String, Object> map = new HashMap<>();
		map.put("carId", "101");
		final Object[] answer = new Object[1];
		// The callback receives whatever the module passes back, and the one-element array lets
		// the anonymous class hand that value out.
		js(a, "myModule", "signatureParameters", map, new JSCallback() {
			@Override
			public void invoke(Object data) {
				answer[0] = data;
			}
		});
		// The same map instance comes back, so the module adds uid, timestamp and token to the
		// caller's map in place.
		assertSame(map, answer[0]);
		assertEquals(uid, map.get("uid"));
		// timestamp is a millisecond string within one minute of the current time.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong((String) map.get("timestamp"))) < 60000);
		// the backend's rule: sorted k=v joined by &, HMAC-SHA1 keyed with the salt, hex
		StringBuilder content = new StringBuilder();
		// TreeMap orders the keys, so here the content reads carId=101&timestamp=<ms>&uid=<uid>.
		// The token key itself is left out of what is signed.
		for (Map.Entry<String, Object> e : new TreeMap<>(map).entrySet()) {
			if (!e.getKey().equals("token")) {
				content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the stored "salt" value as UTF-8 bytes, the same value the module signs with.
		mac.init(new SecretKeySpec(LocalUtils.getString(a, "salt", "").getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(content.toString().getBytes("UTF-8"))) {
			// %02x gives two lowercase hex digits per byte, so the 20-byte HMAC-SHA1 result
			// becomes 40 characters.
			hex.append(String.format("%02x", b));
		}
		// The module's token is lowercased so that hex case does not affect the comparison.
		assertEquals(hex.toString(), ((String) map.get("token")).toLowerCase());
	}

	@Test
	public void openUrlPicksWebPageOrWeexPage() {
		TestActivity a = open("资讯", "/news.js");
		js(a, "myModule", "openURL", "/help.html", props("title", "帮助"), null);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("帮助", web.getStringExtra("title"));
		assertEquals("file:///android_asset/file/help.html", web.getStringExtra("url"));

		// An absolute https address is passed to the web screen unchanged.
		js(a, "myModule", "openURL", "https://news.example/1", props("title", "新闻"), null);
		assertEquals("https://news.example/1", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		// A .js page instead goes out as an implicit VIEW intent carrying the logged-in user. Its
		// url becomes http:filefile/batch-car.js.
		js(a, "myModule", "openURL", "/batch-car.js", props("title", "批发车源"), null);
		Intent weex = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weex.getAction());
		assertEquals("http:filefile/batch-car.js", weex.getStringExtra("url"));
		assertEquals(uid, ((UserBean) weex.getSerializableExtra("userInfo")).getUid());
		// Resolving through the package manager shows that this VIEW intent is routed back to the
		// Weex host.
		assertEquals(TestActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(weex, 0).activityInfo.name);
		// Opening a new host with that same intent shows that its title extra and rewritten url
		// are enough to render the next page.
		TestActivity next = Robolectric.buildActivity(TestActivity.class, weex).setup().get();
		TestSupport.settle();
		assertEquals("批发车源", text(next, R.id.tv_title_base));
		TextView page = (TextView) ((FrameLayout) next.findViewById(R.id.weex_member)).getChildAt(0);
		assertEquals("Weex page: http:filefile/batch-car.js", page.getText().toString());
	}

	/** A page's own "http:file" address opens as a Weex page, not as a web page. */
	@Test
	public void openUrlOfALocalHttpFileAddressOpensTheWeexPage() {
		TestActivity a = open("资讯", "/news.js");
		// An address already in http:file form is kept as it is and still opens the Weex host, not
		// the web screen.
		js(a, "myModule", "openURL", "http:filefile/batch-car.js", props("title", "批发车源"), null);
		Intent weex = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weex.getAction());
		assertEquals("http:filefile/batch-car.js", weex.getStringExtra("url"));
	}

	/** Props, or their title, may be left out: the web page opens untitled. */
	@Test
	public void openUrlWithoutPropsOrTitleOpensTheWebPageUntitled() {
		TestActivity a = open("资讯", "/news.js");
		// With null props, the intent carries no title extra at all.
		js(a, "myModule", "openURL", "/help.html", null, null);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
		assertNull(web.getStringExtra("title"));

		// Props without a title key behave the same as null props.
		js(a, "myModule", "openURL", "https://news.example/2", props("id", "2"), null);
		web = shadowOf(a).getNextStartedActivity();
		assertEquals("https://news.example/2", web.getStringExtra("url"));
		assertNull(web.getStringExtra("title"));
	}

	@Test
	public void createOrderOpensTheOrderFormForTheCar() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		// The car id string becomes the mCarId extra of the order form.
		js(a, "myModule", "createOrder", "101");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("mCarId"));
	}

	@Test
	public void showLogisticsOpensTheTrackOfTheOrder() {
		TestActivity a = open("我的订单", "/order.js");
		js(a, "myModule", "showLogistics", "o-7");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LogisticsTrackActivity.class.getName(), i.getComponent().getClassName());
		// The extra key comes from a string resource, so the test reads it the same way.
		assertEquals("o-7", i.getStringExtra(a.getString(R.string.intent_order_id)));
	}

	@Test
	public void callTelDialsOnlyWithThePermission() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		// callTel shows a confirm dialog first, and confirm() taps its tv_confirm to continue.
		js(a, "myModule", "callTel", "4000000001");
		confirm();
		// Without CALL_PHONE, the confirmation ends in this toast and no call intent is started.
		assertEquals("请打开应用拨打电话权限", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Granting the permission on the application makes the next check pass.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		js(a, "myModule", "callTel", "4000000001");
		confirm();
		Intent call = shadowOf(a).getNextStartedActivity();
		// ACTION_CALL places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getDataString());
	}

	@Test
	public void activityIndicatorsOfBothModules() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		// Both modules drive the same loadingDialog on the host, so showing and hiding must work
		// from either one.
		for (String module : new String[]{"myModule", "viewModule"}) {
			js(a, module, "showActivityIndicator");
			assertTrue(module, a.loadingDialog.isShowing());
			js(a, module, "hideActivityIndicator");
			assertFalse(module, a.loadingDialog.isShowing());
		}
	}

	@Test
	public void setTitleChangesTheTitleBar() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		js(a, "viewModule", "setTitle", "奥迪A6L");
		assertEquals("奥迪A6L", text(a, R.id.tv_title_base));
	}

	/** The share icon opens the board; a failed share toasts, except for SMS. */
	@Test
	public void initSharedPutsAShareIconThatOpensTheShareBoard() {
		TestActivity a = open("秒杀详情", "/seckill-detail.js");
		// The share icon stays invisible until a page calls initShared.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_right).getVisibility());
		Map<String, Object> options = props("title", "秒杀车源");
		options.put("thumImage", "https://img.example/1.jpg");
		options.put("descr", "限时秒杀");
		options.put("webpageUrl", "https://shop.example/seckill/101");
		// The options carry the title, thumbnail, description and target address of the share.
		js(a, "viewModule", "initShared", options);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_right).getVisibility());

		a.findViewById(R.id.ll_right).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信", board.getListView().getAdapter().getItem(0));
		// The board lists four targets with WeChat first. Index 2, used below, is SMS.
		assertEquals(4, board.getListView().getAdapter().getCount());
		shadowOf(board).clickOnItem(0);
		// The toast reports that no WeChat client is installed, so sharing to it fails.
		assertEquals("分享失败   未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// The toast record is reset so the count below only sees toasts from the SMS attempt.
		ShadowToast.reset();
		a.findViewById(R.id.ll_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 短信
		// Sharing by SMS raises no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void wxPayHandsTheChargeToPingppWhichAnswersUnpaid() {
		TestActivity a = open("订单支付", "/pay.js");
		// The charge JSON string is handed unchanged to the payment screen as the charge extra.
		js(a, "paymentModule", "wxPay", "{\"id\":\"ch_1\"}");
		// The payment screen is started for a result, so its outcome comes back to the host.
		ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals("{\"id\":\"ch_1\"}", pay.intent.getStringExtra("charge"));
		// Running the payment screen with that intent ends with RESULT_OK and a pay_result of
		// fail.
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("fail", shadowOf(p).getResultIntent().getStringExtra("pay_result"));
	}

	/**
	 * Builds an explicit intent to the host with both extras, then settles so the page and any
	 * posted work are done before the test looks.
	 */
	private static TestActivity open(String title, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
				.putExtra("title", title).putExtra("url", url);
		TestActivity a = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		TestSupport.settle();
		return a;
	}

	/** What a page's script does: call a module method through the bridge of the page's own instance. */
	private static void js(TestActivity a, String module, String method, Object... args) {
		// args are passed straight through as the method's parameters, so a trailing null stands
		// for an absent callback.
		a.mWXSDKInstance.callModuleMethod(module, method, args);
		TestSupport.settle();
	}

	/**
	 * Opens a host for the url and reads its private mUrl field, which holds the address after
	 * mapping.
	 */
	private static String mappedUrl(String url) throws Exception {
		Field f = TestActivity.class.getDeclaredField("mUrl");
		f.setAccessible(true);
		return (String) f.get(open("页面", url));
	}

	private static void confirm() {
		// Taps confirm on the most recent dialog, then settles the work that the tap starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		TestSupport.settle();
	}

	/**
	 * Returns a mutable HashMap so callers can add more keys, as the share test does.
	 */
	private static Map<String, Object> props(String key, Object value) {
		Map<String, Object> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
