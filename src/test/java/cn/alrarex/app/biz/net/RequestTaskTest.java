/*
 * Runs RequestTask instances through RequestExecutor with canned response codes and records which
 * callback each task reaches. Code 1 goes to onSuccess and every other tested code goes to onFail.
 * Code -9 additionally broadcasts login_repeat, closes the open SettingActivity and starts the
 * login screen.
 */
package cn.alrarex.app.biz.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.activity.LoginActivity;
import cn.alrarex.app.activity.SettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

	/**
	 * Holds callback results in arrival order. Settling after each task keeps that order equal to
	 * the order the tasks were submitted.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each task skips the network and answers with a ResponseBean that holds just the given code.
	 */
	private void run(final int code) {
		RequestExecutor.addTask(new RequestTask() {
			@Override
			public ResponseBean sendRequest() {
				ResponseBean bean = new ResponseBean();
				bean.setCode(code);
				return bean;
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				calls.add("success " + responseBean.getCode());
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				calls.add("fail " + responseBean.getCode());
			}
		});
		TestSupport.settle();
	}

	@Test
	public void oneSucceedsOtherCodesFailAndMinusNineAlsoEndsTheSession() {
		Application app = RuntimeEnvironment.getApplication();
		// An open screen, used to see whether the session-ending path closes it.
		SettingActivity open = Robolectric.buildActivity(SettingActivity.class).setup().get();

		run(1);
		run(0);
		run(201);
		assertEquals("[success 1, fail 0, fail 201]", calls.toString());
		// None of the codes 1, 0 or 201 sends a broadcast or starts an activity.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(open.isFinishing());

		// -9 (logged in elsewhere): "login_repeat" closes the open screens, login opens clearing the uid
		run(-9);
		assertEquals("fail -9", calls.get(3));
		// The first broadcast is at index 0 because the earlier runs sent none.
		assertEquals("login_repeat", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(open.isFinishing());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(app.getString(R.string.intent_clear_uid), false));
		// FLAG_ACTIVITY_NEW_TASK is required because the login screen is started through the
		// application context, not from an activity.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
