/*
 * Robolectric tests that launch WelcomeActivity as the launcher entry and let the app's worker
 * pool and main looper settle. Each then checks which activity or service was started next. They
 * cover routing on first and later launches and automatic login with a stored uid, routed on the
 * verify status the backend returns. They also cover the wifi version check and its update dialog,
 * a version host that never answers, and FirstLoginActivity's self-turning pages and buttons. The
 * backend from TestSupport is shared between tests, so the version test puts the reported version
 * back when it is done.
 */
package cn.alrarex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.service.UpgradeVersionService;
import cn.alrarex.app.utils.LocalUtils;
import cn.alrarex.app.view.CustomVersionDialogActivity;

import com.allenliu.versionchecklib.core.AVersionService;
import com.allenliu.versionchecklib.core.VersionParams;

import android.support.v4.view.ViewPager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * WelcomeActivity's launch routing and version check, and FirstLoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private WelcomeActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the launch logic has begun before settle waits
		// for its requests and posted work.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		TestSupport.settle();
		return welcome;
	}

	private Intent nextStarted() {
		// Takes the next entry from the queue of started activities, so each call returns the
		// following one and null once none remain.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsFirstRunPagesLaterLaunchesOpenLogin() {
		// App state carries over within the test, so the second launch sees that the first already
		// happened and opens login.
		WelcomeActivity welcome = launch();
		assertEquals(FirstLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		welcome = launch();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void storedUidLogsInAutomaticallyAndRoutesOnVerifyStatus() {
		BackendServer server = TestSupport.backend();
		// Logging in stores uid, salt, verify_status and phone locally, which is what the next
		// launch picks up.
		String uid = TestSupport.login("13900000401");

		// a new user has verify status -1: back to login, marked as coming from login
		launch();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(app.getString(R.string.is_come_from_login), false));
		// The launch also rewrites the stored verify status from the backend's answer.
		assertEquals("-1", LocalUtils.getString(app, "verify_status", ""));

		// Status 1 routes to the host screen.
		server.setVerifyStatus(uid, 1);
		launch();
		assertEquals(HostActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", LocalUtils.getString(app, "verify_status", ""));

		// an answer without the user falls back to plain login
		server.answerNext("/user/login_status.json", null);
		launch();
		next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// This is plain login, without the from-login flag.
		assertFalse(next.getBooleanExtra(app.getString(R.string.is_come_from_login), false));
	}

	@Test
	public void versionCheckOnWifiOffersTheUpdateOnlyWhenVersionsDiffer() {
		BackendServer server = TestSupport.backend();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the app see a connected wifi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		launch();
		// With the backend's initial version, no service is started.
		assertNull(shadowOf(app).getNextStartedService());

		// A different version name and code make the launch start the upgrade service.
		server.setVersion("1.1", 2);
		launch();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(UpgradeVersionService.class.getName(), check.getComponent().getClassName());
		VersionParams params = (VersionParams) check.getSerializableExtra(AVersionService.VERSION_PARAMS_KEY);
		// The parameters tell the library to use the app's own download dialog.
		assertEquals(CustomVersionDialogActivity.class, params.getCustomDownloadActivityClass());

		// the service reads version.json on its own thread and opens the update dialog
		while (nextStarted() != null) {
		}
		// The loop above empties the started-activity queue so that the dialog is the next entry
		// found. Robolectric does not run a started service by itself, so the test creates it and
		// delivers the start command.
		Robolectric.buildService(UpgradeVersionService.class, check).create().startCommand(0, 1);
		Intent dialog = null;
		// Polls for up to 10 s, settling each round, because the dialog starts only after the
		// service's own thread has read the version.
		for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; ) {
			TestSupport.settle();
			dialog = nextStarted();
		}
		assertEquals(CustomVersionDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// Puts the backend version back so later launches see no update.
		server.setVersion("1.0", 1);
	}

	/** A version host that takes the connection and never answers holds the launch for seconds, not until it gives up. */
	@Test
	public void silentVersionHostHoldsTheLaunchOnlyBriefly() throws Exception {
		TestSupport.backend();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A backlog of 1 on loopback: the operating system completes the connection into the
		// backlog, but accept is never called, so no bytes come back.
		final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Only the version address is pointed at the silent socket; the rest of the app still uses
		// the backend.
		System.setProperty("alrarex.version", "http://127.0.0.1:" + silent.getLocalPort() + "/app/version.json");
		new Thread(() -> { // gives up after 20 s: closing drops the waiting connection
			try {
				Thread.sleep(20000);
				silent.close();
			} catch (Exception ignored) {
			}
		}).start();
		try {
			long start = System.currentTimeMillis();
			launch();
			// The launch must finish well inside the 20 s after which the socket closes, so it has
			// to stop waiting on its own.
			assertTrue(System.currentTimeMillis() - start < 15000);
			assertEquals(FirstLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			// backend() re-points the app's address properties, which undoes the version override.
			TestSupport.backend();
		}
	}

	@Test
	public void firstRunPagesTurnByThemselvesUntilTheScreenIsClosed() throws Exception {
		ActivityController<FirstLoginActivity> first = Robolectric.buildActivity(FirstLoginActivity.class).setup();
		ViewPager pager = (ViewPager) first.get().findViewById(R.id.view_pager);
		// Sleeping 1.5 s and then idling the main looper lets any page turn posted during the wait
		// run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pager.getCurrentItem() > 0);

		first.get().findViewById(R.id.pass).performClick();
		// Pass is clicked first, then the screen goes through pause, stop and destroy.
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The page is noted after closing; after another 1.5 s and an idle it must be unchanged,
		// showing that the turning has stopped.
		int page = pager.getCurrentItem();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void firstRunPagesOnAndEitherButtonOpensLogin() {
		FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.view_pager);
		Button pass = (Button) first.findViewById(R.id.pass);
		Button enter = (Button) first.findViewById(R.id.goto_rrck);
		// There are four pages. On the last one, index 3, pass hides and the enter button shows.
		assertEquals(4, pager.getAdapter().getCount());

		pager.setCurrentItem(3, false);
		assertEquals(View.INVISIBLE, pass.getVisibility());
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(first.isFinishing());

		first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
		// A fresh screen is not finishing until pass is clicked.
		assertFalse(first.isFinishing());
		first.findViewById(R.id.pass).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
