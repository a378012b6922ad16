/*
 * Reads a version-check reply and either shows the update dialog or stops the service.
 */
package cn.alrarex.app.service;

import org.json.JSONObject;

import cn.alrarex.app.activity.WelcomeActivity;
import cn.alrarex.app.utils.LogUtils;

import com.allenliu.versionchecklib.core.AVersionService;

/**
 * 版本检查服务：收到 version.json 的内容后，服务器的 versionCode 与本应用的不同才弹出更新对话框，
 * 否则（或内容无法解析时）直接结束。
 */
public class UpgradeVersionService extends AVersionService {

	@Override
	public void onResponses(AVersionService service, String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any difference opens the dialog, including a lower server code. getInt throws when
			// versionCode is missing, which falls into the catch and stops the service.
			if (json.getInt("versionCode") != WelcomeActivity.getVersionCode(this)) {
				// optString gives "" for a missing title or message, while a missing downloadUrl
				// throws.
				showVersionDialog(json.getString("downloadUrl"), json.optString("title"), json.optString("updateMsg"));
				// Returning here skips stopSelf while the dialog is shown.
				return;
			}
		} catch (Exception e) {
			LogUtils.out("版本信息解析失败：" + response);
		}
		stopSelf();
	}
}
