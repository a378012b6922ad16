/*
 * Drives LoginActivity against the test backend. The code label needs a phone number and is
 * disabled while its countdown runs, and login needs a code. A good login stores uid, salt, verify
 * status and phone through LocalUtils and then opens a screen chosen by that status. A wrong code,
 * or an answer that is not a user, leaves the screen open with the loading dialog closed.
 */
package cn.alrarex.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.CertificationActivity;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.utils.LocalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * LoginActivity asks for an SMS code, logs in, stores the user and routes on the verify status.
 * (The privacy link is covered by activity/WebPageTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void codeThenLoginStoresTheUserAndOpensCertification() throws Exception {
		BackendServer s = TestSupport.backend();
		String mobile = "13900000501";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView codeLabel = (TextView) login.findViewById(R.id.tv_verification_code);

		codeLabel.performClick();
		// Without a number no code is requested, and the label stays tappable.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(codeLabel.isClickable());

		fill(login, R.id.edt_phone_number, mobile);
		codeLabel.performClick();
		assertFalse(codeLabel.isClickable());
		// Settling runs the SMS request and lets the countdown run to its end.
		TestSupport.settle();
		String code = s.lastSmsCode(mobile);
		assertNotNull(code);
		// the countdown has run out: the label can be tapped again
		assertEquals("获取验证码", codeLabel.getText().toString());
		assertTrue(codeLabel.isClickable());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		fill(login, R.id.edt_verification_code, code);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.settle();
		String uid = s.uidOf(mobile);
		assertEquals(uid, LocalUtils.getString(app, "uid", ""));
		assertEquals(s.user(uid).salt, LocalUtils.getString(app, "salt", ""));
		// A new user's status is stored as "-1", and that routes to CertificationActivity with the
		// come-from-login flag set.
		assertEquals("-1", LocalUtils.getString(app, "verify_status", ""));
		assertEquals(mobile, LocalUtils.getString(app, "phone", ""));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(app.getString(R.string.is_come_from_login), false));
		assertTrue(login.isFinishing());
		assertFalse(login.loadingDialog.isShowing());

		// the push registration runs on its own thread and stores the device token it gets
		long end = System.currentTimeMillis() + 5000;
		while (LocalUtils.getString(app, "device_token", "").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(LocalUtils.getString(app, "device_token", "").isEmpty());
	}

	@Test
	public void wrongCodeIsRefusedAndAnApprovedDealerOpensTheMainScreen() {
		BackendServer s = TestSupport.backend();
		String mobile = "13900000502";
		String uid = TestSupport.login(mobile);
		// The backend approves the user with status 1, and the local status is then cleared, so a
		// later "1" can only come from this login.
		s.setVerifyStatus(uid, 1);
		LocalUtils.putString(app, "verify_status", "");

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.edt_phone_number, mobile);
		fill(login, R.id.edt_verification_code, "000000");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.loadingDialog.isShowing());
		// A refused login stores no status.
		assertEquals("", LocalUtils.getString(app, "verify_status", ""));

		// Asks for a fresh code; the backend records it for the number, and the next line reads it
		// back.
		login.findViewById(R.id.tv_verification_code).performClick();
		TestSupport.settle();
		fill(login, R.id.edt_verification_code, s.lastSmsCode(mobile));
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.settle();
		assertEquals(HostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", LocalUtils.getString(app, "verify_status", ""));
	}

	@Test
	public void loginAnswerThatIsNoUserShowsTheFormatErrorAndClosesTheLoadingDialog() {
		BackendServer s = TestSupport.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.edt_phone_number, "13900000503");
		fill(login, R.id.edt_verification_code, "123456");
		// Each answer replaces only the next login reply; the loop checks both in turn on the same
		// activity.
		for (String data : new String[]{"no user", null}) { // not a user; no data at all
			s.answerNext("/user/login.json", data);
			login.findViewById(R.id.btn_login).performClick();
			TestSupport.settle();
			assertEquals(app.getString(R.string.error_net_data_format), ShadowToast.getTextOfLatestToast());
			assertFalse(login.loadingDialog.isShowing());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	private static void fill(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}
}
