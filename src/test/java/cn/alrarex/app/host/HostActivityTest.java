/*
 * Tests HostActivity's bottom tabs and its handling of the back key. start logs in and builds a
 * new host before each test. shown counts a fragment as displayed only if it is added and not
 * hidden. The back-key test installs a SecurityManager that turns System.exit into an exception,
 * then restores the previous one.
 */
package cn.alrarex.app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.HostActivity;
import cn.alrarex.app.fragment.CarSourceFragment;
import cn.alrarex.app.fragment.HomeFragment;
import cn.alrarex.app.fragment.MyselfFragment;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** HostActivity's tabs and its back key. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

	/**
	 * Set anew by start before every test.
	 */
	private HostActivity host;

	@Before
	public void start() {
		TestSupport.login("13910000501");
		host = Screens.host();
	}

	private boolean shown(Class<? extends Fragment> type) {
		Fragment fragment = Screens.fragment(host, type);
		return fragment.isAdded() && !fragment.isHidden();
	}

	@Test
	public void tabsSwitchAndOnlyCarSourcesShowTheTitle() {
		// The shared title bar is visible only while the car-source tab is shown.
		View title = host.findViewById(R.id.title_name);
		assertTrue(shown(HomeFragment.class));
		assertEquals(View.GONE, title.getVisibility());

		host.findViewById(R.id.rb_car_source).performClick();
		TestSupport.settle();
		assertTrue(shown(CarSourceFragment.class));
		assertFalse(shown(HomeFragment.class));
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("车源列表", ((TextView) title.findViewById(R.id.tv_title_base)).getText().toString());

		host.findViewById(R.id.rb_myself).performClick();
		TestSupport.settle();
		assertTrue(shown(MyselfFragment.class));
		assertFalse(shown(CarSourceFragment.class));
		assertEquals(View.GONE, title.getVisibility());
	}

	@Test
	public void backOnceWarnsTwiceWithinASecondExits() throws Exception {
		// The toast count is taken first, so the checks below count only the toasts from these
		// presses.
		int toasts = ShadowToast.shownToastCount();
		assertTrue(back());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(host.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());

		// 1300 ms is past the one-second window with some margin, so the first warning has lapsed.
		Thread.sleep(1300); // the warning lapses after a second: the next press warns again
		back();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(host.isFinishing());

		// a second press within the second finishes and ends the process (System.exit, stopped here)
		SecurityManager previous = System.getSecurityManager();
		try {
			System.setSecurityManager(new SecurityManager() {
				// Every permission is allowed, so only exit is refused.
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			assumeTrue("this JVM refuses a SecurityManager, so System.exit cannot be stopped", false);
		}
		try {
			back();
			fail("the second back press did not exit");
		} catch (SecurityException e) {
			// The host exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// finish has already been called by the time exit is attempted.
		assertTrue(host.isFinishing());
	}

	/**
	 * Sends a KEYCODE_BACK down event straight to onKeyDown, settles, and returns whether the
	 * activity consumed it.
	 */
	private boolean back() {
		boolean handled = host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.settle();
		return handled;
	}
}
