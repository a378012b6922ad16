/*
 * Drives CarDetailActivity under Robolectric against the test backend. Each test logs a dealer in
 * and opens the detail screen for a car id through open. It then checks the title, the picture
 * banner, the share board, the save sheet, the toasts and whether the loading dialog is still up.
 * open puts the id under the key named by the intent_car_id string and settles pending work, so
 * the detail request's answer is already applied when the assertions start. The car ids and
 * expected texts must match the backend's seeded data.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CarDetailActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CarDetailActivity, opened with the car id as HomeAdapter and the other lists open it. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {

	private static CarDetailActivity open(String carId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
				.putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_car_id), carId);
		// setup runs the activity through create, start, resume and visible, so the detail request
		// has been sent before settle runs the queued work.
		CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
		TestSupport.settle();
		return detail;
	}

	@Test
	public void detailShowsTheCarsPicturesUnderItsModelSharesAndOffersToSaveOnLongPress() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13910000531");
		CarDetailActivity detail = open("101");
		assertEquals("大众 帕萨特", ((TextView) detail.findViewById(R.id.tv_title_base)).getText().toString());
		// The banner's first child is its ViewPager, and the pager adapter's count is the number
		// of picture pages.
		ViewPager pages = (ViewPager) ((ViewGroup) detail.findViewById(R.id.convenientBanner)).getChildAt(0);
		assertEquals(4, pages.getAdapter().getCount()); // left, right, middle and side views
		assertFalse(detail.loadingDialog.isShowing());

		detail.findViewById(R.id.ll_right).performClick();
		// getLatestAlertDialog returns the share board that the ll_right click has just opened.
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[微信, 微信朋友圈, 短信, 邮件]", Arrays.toString(shadowOf(board).getItems()));
		shadowOf(board).clickOnItem(0); // the stand-in has no WeChat client: the failure is shown
		TestSupport.settle();
		assertEquals("分享失败   未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// A long press on a page opens a sheet whose ll_function holds one view per action, and
		// saving is the only one offered.
		pages.getChildAt(1).performLongClick(); // the right side view
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) sheet.findViewById(R.id.ll_function);
		assertEquals(1, items.getChildCount());
		assertEquals("保存图片", ((TextView) items.getChildAt(0)).getText().toString());
		// Settles up to 500 times until the backend has recorded a request for the right-side
		// picture. This makes sure the first fetch is logged before the save is pressed.
		for (int i = 0; i < 500 && s.lastParams("/img/car/101_right.png") == null; i++) {
			TestSupport.settle(); // the page shows its picture first
		}
		// shown holds the parameter map of that first fetch, and the last assertion compares it by
		// identity with the map after saving.
		Map<String, String> shown = s.lastParams("/img/car/101_right.png");
		items.getChildAt(0).performClick();
		// Saving finishes asynchronously, so this keeps settling until the success toast appears
		// or 500 passes have run.
		for (int i = 0; i < 500 && !"已成功保存到本地".equals(ShadowToast.getTextOfLatestToast()); i++) {
			TestSupport.settle();
		}
		assertEquals("已成功保存到本地", ShadowToast.getTextOfLatestToast());
		assertNotSame(shown, s.lastParams("/img/car/101_right.png")); // the pressed page's picture was fetched again
	}

	@Test
	public void unknownCarShowsTheServersAnswer() {
		TestSupport.login("13910000532");
		// Car 999 is not in the seed, so the server's refusal text reaches the toast, and the
		// dialog must still close.
		CarDetailActivity detail = open("999");
		assertEquals("车源不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.loadingDialog.isShowing());
	}

	@Test
	public void unreadableAnswerIsReportedAndClosesTheLoadingDialog() {
		BackendServer s = TestSupport.backend();
		TestSupport.login("13910000533");
		// Only the next detail request gets this answer, with code 1 and the message 成功, so the
		// open below is the one that receives it.
		s.failNext("/car/detail.json", 1, "成功"); // no data
		CarDetailActivity detail = open("101");
		assertEquals(detail.getString(R.string.error_net_data_format), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.loadingDialog.isShowing());
	}
}
