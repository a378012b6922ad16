/*
 * Drives the main screen in tests and reads back what it shows. Each step that starts work
 * (building HostActivity, a refresh, a click) ends with TestSupport.settle, so the caller can
 * assert at once. The readers fetch a fragment by its class-name tag, the intent a click started,
 * a view's text, and the state view a fragment shows.
 */
package cn.alrarex.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.HostActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** Shared steps of the main-screen tests. */
final class Screens {

	private Screens() {
	}

	/** HostActivity as LoginActivity opens it, first loads done. */
	static HostActivity host() {
		// setup runs create, start and resume, and settle then lets the first loads finish.
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		TestSupport.settle();
		return host;
	}

	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// The lookup uses the class's full name as the tag, so it finds only a fragment added
		// under that tag; a miss casts to null, and a fragment of another class throws
		// ClassCastException.
		return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
	}

	/** The pull-to-refresh gesture's outcome: the layout's refresh listener runs. */
	static void pull(SwipeRefreshLayout layout) {
		try {
			// The gesture itself is not simulated, so the private listener is read by reflection.
			// A missing field becomes an AssertionError, and a layout with no listener throws
			// NullPointerException.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		TestSupport.settle();
	}

	static Intent click(Activity activity, View view) {
		view.performClick();
		TestSupport.settle();
		// Robolectric hands back and removes the oldest started intent, or null if the click
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String target(Intent intent) {
		// An intent without a component throws NullPointerException here.
		return intent.getComponent().getClassName();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The state view LoadingUI (a fragment's root) shows now. */
	static View shownState(Fragment fragment) {
		ViewGroup states = (ViewGroup) fragment.getView();
		View shown = null;
		// Every visible child overwrites shown, so if several are visible the last one wins; null
		// means none is visible.
		for (int i = 0; i < states.getChildCount(); i++) {
			if (states.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown = states.getChildAt(i);
			}
		}
		return shown;
	}
}
