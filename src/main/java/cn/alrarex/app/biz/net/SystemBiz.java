/*
 * Sends requests to a service path appended to a base URL, read from the "alrarex.api" system
 * property or its default, and turns the JSON reply into a ResponseBean. code, msg and data are
 * read with opt methods, so missing fields become 0 or an empty string instead of failing. Errors
 * are not thrown: network failures give code 201 and malformed replies give 203, each with a
 * localized message. Neither is 1, so RequestTask passes them to onFail.
 */
package cn.alrarex.app.biz.net;

import cn.alrarex.app.R;
import cn.alrarex.app.utils.LogUtils;
import cn.alrarex.app.utils.UIUtils;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemBiz {
	/**
	 * 获取头部
	 *
	 * @return 空的请求头Map
	 */
	public static Map<String, String> getPostHeadMap() {
		// A TreeMap keeps any headers the caller adds sorted by key.
		return new TreeMap<>();
	}
	public static ResponseBean sendPost(long timeout, Map<String, String> attribute, String service) {
		ResponseBean bean = new ResponseBean();
		try {
			// The service is joined straight onto the base, so with the default base it must begin
			// with "/".
			String json = NetUtils.sendOkPost(System.getProperty("alrarex.api", "https://api.app.example") + service, timeout, attribute);
			String jsonReal = new String(json.getBytes(), "utf-8");
			LogUtils.out("请求返回的json==>" + service + "==>" + jsonReal);
			JSONObject jsonObject = new JSONObject(jsonReal);
			// A missing or non-numeric code becomes 0, which RequestTask treats as failure.
			bean.setCode(jsonObject.optInt("code"));
			bean.setMsg(jsonObject.optString("msg"));
			// Nested objects or arrays under "data" are kept as JSON text, and a missing "data"
			// gives "".
			bean.setData(jsonObject.optString("data"));

		} catch (IOException e) {
			e.printStackTrace();
			bean = new ResponseBean();
			// 201 marks transport failures such as timeouts or no connection. HTTP error statuses
			// do not reach here, because their body is still returned and parsed.
			bean.setCode(201);
			bean.setMsg(UIUtils.getString(R.string.error_net));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			bean = new ResponseBean();
			bean.setCode(203);
			bean.setMsg(UIUtils.getString(R.string.error_net_data_format));
		} catch (JSONException e) {
			// 203 covers replies that are not a JSON object, such as an HTML page.
			e.printStackTrace();
			e.printStackTrace();
			bean = new ResponseBean();
			bean.setCode(203);
			bean.setMsg(UIUtils.getString(R.string.error_net_data_format));
		}
		return bean;
	}
	/**
	 * Same as sendPost except that the parameters go into the query string of a GET request.
	 */
	public static ResponseBean sendGet(long timeout,
			Map<String, String> attribute, String service) {

		ResponseBean bean = new ResponseBean();
		try {
			String json = NetUtils.sendOkGet(System.getProperty("alrarex.api", "https://api.app.example") + service, timeout, attribute);
			String jsonReal = new String(json.getBytes(), "utf-8");
            LogUtils.out("请求返回的json==>" + service + "==>" + jsonReal);
            JSONObject jsonObject = new JSONObject(jsonReal);
			bean.setCode(jsonObject.optInt("code"));
			bean.setMsg(jsonObject.optString("msg"));
			bean.setData(jsonObject.optString("data"));

		} catch (IOException e) {
			e.printStackTrace();
			bean = new ResponseBean();
			bean.setCode(201);
			bean.setMsg(UIUtils.getString(R.string.error_net));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			bean = new ResponseBean();
			bean.setCode(203);
			bean.setMsg(UIUtils.getString(R.string.error_net_data_format));
		} catch (JSONException e) {
			e.printStackTrace();
			bean = new ResponseBean();
			bean.setCode(203);
			bean.setMsg(UIUtils.getString(R.string.error_net_data_format));
		}
		return bean;
	}
}
