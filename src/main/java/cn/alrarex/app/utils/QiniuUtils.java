/*
 * Uploads byte arrays to Qiniu storage. Each upload builds a fresh token for the target key by
 * signing a JSON put policy with HMAC-SHA1, and sends it through a shared UploadManager. That
 * manager is rebuilt whenever the alrarex.upload system property changes, and it is cached in
 * static fields guarded by the class lock, so concurrent callers with the same host get one
 * instance.
 */
package cn.alrarex.app.utils;

import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛上传。上传地址取系统属性 alrarex.upload（host:port，http），没有设置时用 SDK 默认的区域。
 */
public class QiniuUtils {

	// 七牛账号的 AccessKey / SecretKey 和空间名：占位，真实值不放进代码
	private static final String ACCESS_KEY = "QINIU_ACCESS_KEY";
	private static final String SECRET_KEY = "QINIU_SECRET_KEY";
	private static final String BUCKET = "alrarex";
	// 上传凭证的有效期（秒）
	private static final long TOKEN_EXPIRES = 3600;

	/**
	 * These hold the cached manager and the host it was built for; both are read and written only
	 * inside the synchronized getUploadManager.
	 */
	private static UploadManager mUploadManager;
	private static String mUploadHost;

	private static synchronized UploadManager getUploadManager() {
		String host = System.getProperty("alrarex.upload");
		// A change of host, including from set to unset, builds a new manager. TextUtils.equals
		// treats two nulls as equal, so an unset property keeps reusing the default manager.
		if (mUploadManager == null || !TextUtils.equals(host, mUploadHost)) {
			Configuration.Builder builder = new Configuration.Builder();
			if (!TextUtils.isEmpty(host)) {
				// A FixedZone with this single host sends uploads there over plain http instead of
				// to the SDK's default region.
				builder.zone(new FixedZone(new String[]{host})).useHttps(false);
			}
			mUploadManager = new UploadManager(builder.build());
			mUploadHost = host;
		}
		return mUploadManager;
	}

	/**
	 * 上传数据，保存为 key（同名覆盖），结果回调 handler（在主线程）
	 */
	public static void uploadFile(byte[] data, String key, UpCompletionHandler handler, UploadOptions options) {
		// A token is made for each call because its scope names this key.
		getUploadManager().put(data, key, getUpToken(key), handler, options);
	}

	/**
	 * 上传凭证 AccessKey:EncodedSign:EncodedPutPolicy，上传策略 {"scope":"空间:key","deadline":过期时间}
	 */
	static String getUpToken(String key) {
		try {
			JSONObject putPolicy = new JSONObject();
			putPolicy.put("scope", BUCKET + ":" + key);
			// The deadline is a Unix time in seconds: current millis divided by 1000, plus 3600,
			// so the token is valid for one hour after signing.
			putPolicy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_EXPIRES);
			String encodedPutPolicy = UrlSafeBase64.encodeToString(putPolicy.toString());
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
			// The signature is computed over the base64-encoded policy string, not the raw JSON,
			// and is itself URL-safe base64 encoded.
			String encodedSign = UrlSafeBase64.encodeToString(mac.doFinal(encodedPutPolicy.getBytes("UTF-8")));
			return ACCESS_KEY + ":" + encodedSign + ":" + encodedPutPolicy;
		} catch (JSONException | NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
			// The checked exceptions come only from the JSON put, an unavailable algorithm, a bad
			// key or a missing charset, so they are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
