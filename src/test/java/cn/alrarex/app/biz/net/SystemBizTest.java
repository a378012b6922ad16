/*
 * Checks how LoginBiz calls report transport failures. An unreadable reply yields code 203 and a
 * refused connection yields 201, each with its string resource as the message.
 */
package cn.alrarex.app.biz.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.BackendServer;
import cn.alrarex.app.R;
import cn.alrarex.app.TestSupport;
import cn.alrarex.app.biz.LoginBiz;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemBizTest {

	@Test
	public void unreadableReplyGives203AndUnreachableServerGives201() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BackendServer server = TestSupport.backend();
		// garbleNext spoils the next reply to /sms_code.json so the app cannot parse it.
		server.garbleNext("/sms_code.json");
		ResponseBean garbled = LoginBiz.getVerification("13900000411");
		assertEquals(203, garbled.getCode());
		assertEquals(app.getString(R.string.error_net_data_format), garbled.getMsg());

		int port;
		// Binding port 0 picks a free port, and closing the socket right away leaves nothing
		// listening there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// alrarex.api points the app's requests at that closed port.
		System.setProperty("alrarex.api", "http://127.0.0.1:" + port);
		try {
			ResponseBean down = LoginBiz.login("13900000411", "123456", "1");
			assertEquals(201, down.getCode());
			assertEquals(app.getString(R.string.error_net), down.getMsg());
		} finally {
			// This runs even when an assertion fails, so later tests reach the backend again.
			server.pointApp();
		}
	}
}
