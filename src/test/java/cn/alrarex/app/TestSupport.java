package cn.alrarex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import backend.BackendServer;
import cn.alrarex.app.bean.UserBean;
import cn.alrarex.app.biz.LoginBiz;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.manger.ThreadPoolManager;
import cn.alrarex.app.utils.LocalUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test helpers: the backend stand-in, waiting for the app's worker pool and main looper, and a login.
 */
public final class TestSupport {

	private static BackendServer server;

	private TestSupport() {
	}

	/** Starts the backend stand-in once and points the app's addresses (system properties) at it. */
	public static synchronized BackendServer backend() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		server.pointApp();
		return server;
	}

	/** Waits until the request pool is drained and the main looper has nothing due, repeatedly until both are quiet. */
	public static void settle() {
		ThreadPoolExecutor pool = ThreadPoolManager.getLongPool();
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 2) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("app did not settle: " + pool);
			}
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			if (busy) {
				quiet = 0;
				sleep(5);
			} else {
				quiet++;
				sleep(10);
			}
		}
	}

	/** Runs work on a thread of its own, as a request task's callback runs, and waits until it is done. */
	public static void onWorker(Runnable work) throws InterruptedException {
		Thread worker = new Thread(work);
		worker.start();
		worker.join();
	}

	/** Logs mobile in against the backend and stores uid, salt, verify_status and phone as LoginActivity does. */
	public static String login(String mobile) {
		BackendServer s = backend();
		LoginBiz.getVerification(mobile);
		ResponseBean bean = LoginBiz.login(mobile, s.lastSmsCode(mobile), "1");
		if (bean.getCode() != 1) {
			throw new AssertionError("login failed: " + bean.getCode() + " " + bean.getMsg());
		}
		UserBean user = new Gson().fromJson(bean.getData(), UserBean.class);
		Context context = RuntimeEnvironment.getApplication();
		LocalUtils.putString(context, "verify_status", "" + user.getVerifyStatus());
		LocalUtils.putString(context, "salt", "" + user.getSalt());
		LocalUtils.putString(context, "uid", "" + user.getUid());
		LocalUtils.putString(context, "phone", mobile);
		return user.getUid();
	}

	/** Plays the camera: writes a width x height JPEG to the photo file the camera intent's EXTRA_OUTPUT names. */
	public static void shoot(Intent camera, int width, int height) throws IOException {
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(new File(Constants.FileConfig.PATH_IMG, output.getLastPathSegment()))) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
