/*
 * Drives the account screens, starting from HostActivity's myself tab, against the test backend.
 * Each screen is built from the intent the previous one started, so the extras passed between
 * screens are the real ones. The backend then shows the changed phone or brand. Logout is checked
 * on the stored uid, on the closing screens, and on the next launch through WelcomeActivity.
 */
package cn.alrarex.app.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.AccountActivity;
import cn.alrarex.app.activity.ChangeBrandActivity;
import cn.alrarex.app.activity.ChangePhoneActivity;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.activity.SettingActivity;
import cn.alrarex.app.activity.WelcomeActivity;
import cn.alrarex.app.utils.LocalUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen, change phone, change brand and logging out in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** HostActivity opened on the "myself" tab, as the app returns to it. */
	private static HostActivity myselfTab() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				new Intent().putExtra("activitySource", "shopWaitAndit")).setup().get();
		// Settling lets the tab's first loads finish before tests click on it.
		TestSupport.settle();
		return host;
	}

	@Test
	public void accountOpensChangePhoneAndChangeBrandHandingOnTheBrand() {
		BackendServer s = TestSupport.backend();
		// The brand is set on the backend record so that it reaches AccountActivity and is handed
		// on as the "brand" extra.
		s.user(TestSupport.login("13700007001")).brand = "大众";
		HostActivity host = myselfTab();
		host.findViewById(R.id.tv_account_setting).performClick();
		// Building from the started intent gives AccountActivity the same extras that a real tap
		// passes.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		account.findViewById(R.id.rl_change_phone).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		account.findViewById(R.id.rl_change_brand).performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(ChangeBrandActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("大众", next.getStringExtra("brand"));
	}

	@Test
	public void changePhoneRefusesAnEmptyNumberCountsDownAndChangesThePhone() throws Exception {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13700007002");
		ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		TextView getCode = (TextView) activity.findViewById(R.id.tv_verification_code);

		getCode.performClick();
		TestSupport.settle();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// The empty number is refused before any request, so no code exists yet for the number
		// used next.
		assertNull(s.lastSmsCode("13700007003"));

		// Every label the countdown writes is recorded, because after settle only the final label
		// is left to read.
		final List<String> labels = new ArrayList<>();
		getCode.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence c, int a, int b, int d) {
			}

			public void onTextChanged(CharSequence c, int a, int b, int d) {
			}

			public void afterTextChanged(Editable e) {
				labels.add(e.toString());
			}
		});
		((EditText) activity.findViewById(R.id.edt_phone_number)).setText("13700007003");
		getCode.performClick();
		assertFalse(getCode.isClickable());
		TestSupport.settle(); // Robolectric's SystemClock.sleep does not wait, so the 60 s pass at once
		// The first recorded label is a number of seconds followed by the fixed suffix; if it does
		// not match, the label itself is the failure message.
		assertTrue(labels.get(0), labels.get(0).matches("\\d+s后再获取"));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		((EditText) activity.findViewById(R.id.edt_verification_code)).setText(s.lastSmsCode("13700007003"));
		activity.findViewById(R.id.btn_confirm).performClick();
		TestSupport.settle();
		// The backend now holds the new number under the same uid.
		assertEquals("13700007003", s.user(uid).mobile);
		assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changeBrandShowsTheCurrentBrandAndSavesTheNewOne() {
		BackendServer s = TestSupport.backend();
		String uid = TestSupport.login("13700007004");
		ChangeBrandActivity activity = Robolectric.buildActivity(ChangeBrandActivity.class,
				new Intent().putExtra("brand", "大众")).setup().get();
		EditText brand = (EditText) activity.findViewById(R.id.brand);
		assertEquals("大众", brand.getText().toString());

		brand.setText("丰田");
		activity.findViewById(R.id.btn_confirm).performClick();
		TestSupport.settle();
		assertEquals("丰田", s.user(uid).brand);
		assertEquals("品牌信息修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutClearsTheUidTellsTheAppAndOpensLoginAndTheNextLaunchGoesToLogin() {
		TestSupport.login("13700007005");
		// Marking the first launch as done lets WelcomeActivity route by login state alone.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		HostActivity host = myselfTab();
		host.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		setting.findViewById(R.id.btn_logout).performClick();
		TestSupport.settle();
		// The uid is left as an empty string rather than removed, since a removed key would return
		// the null default here.
		assertEquals("", LocalUtils.getString(app, "uid", null));
		assertTrue(host.isFinishing()); // HostActivity closes on "logout"
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());

		// A fresh launch with the emptied uid must go to LoginActivity.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
