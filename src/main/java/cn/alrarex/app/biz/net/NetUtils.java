/*
 * Static HTTP and map helpers built around one shared OkHttp client. sendOkPost and sendOkGet
 * encode a parameter map with getParams, as a form body or as a query string. They run the call
 * synchronously on the calling thread and return the response body as text. json2map flattens a
 * JSON object's top-level entries into string values, and json2params passes that map to
 * getParams. map2bean copies map values into an object's fields by field name through reflection.
 */
package cn.alrarex.app.biz.net;

import cn.alrarex.app.utils.LogUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	private static OkHttpClient okHttpClient = null;

	/**
	 * 发送okhttp的post 请求
	 */
	@SuppressWarnings("deprecation")
	public static String sendOkPost(String url, long timeout,Map<String, String> params) throws IOException {
		// The client is created on the first request of either kind, and the connect timeout is
		// set only then. Timeout arguments in later calls do not change the shared client.
		if (null == okHttpClient) {
			okHttpClient = new OkHttpClient();
			okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
		}
		Set<Map.Entry<String,String>>  entry = params.entrySet();
		RequestBody formBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), getParams(params));
		Request request = new Request.Builder().url(url).post(formBody).build();
		// execute() blocks the calling thread until the response arrives.
		Response response = okHttpClient.newCall(request).execute();
		// The body is read whatever the HTTP status, so an error page comes back as an ordinary
		// string.
		return response.body().string();

	}

	/**
	 * okhttp 的 get 请求
	 */
	@SuppressWarnings("deprecation")
	public static String sendOkGet(String url, long timeout,Map<String, String> params) throws IOException {
		if (null == okHttpClient) {
			okHttpClient = new OkHttpClient();
			okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
		}
		Set<Map.Entry<String,String>> entry = params.entrySet();
		// "?" is always appended, so an empty map yields a URL ending in "?".
		Request request = new Request.Builder().url(url+"?" +getParams(params)).build();
		Response response = okHttpClient.newCall(request).execute();
		return response.body().string();

	}

	public static LinkedHashMap<String, String> json2map(String json) throws JSONException {

		LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
		// 将json字符串转换成jsonObject
		JSONObject jsonObject = new JSONObject(json);
		Iterator it = jsonObject.keys();
		// 遍历jsonObject数据，添加到Map对象
		while (it.hasNext()) {
			String key = String.valueOf(it.next());
			// Appending "" turns numbers into their text, nested objects and arrays into JSON
			// text, and JSON null into "null".
			String value = jsonObject.get(key) + "";
			data.put(key, value);
		}
		return data;
	}

	public static String json2params(String json) throws JSONException, UnsupportedEncodingException {
		return getParams(json2map(json));
	}

	/**
	 * A null map gives "". Only values are URL-encoded, as UTF-8, and keys are written as they
	 * are. For example {a:"x y", b:"1"} gives "a=x+y&b=1", in the map's iteration order.
	 */
	public static String getParams(Map<String, String> attribute) throws UnsupportedEncodingException {
		if (attribute == null) {
			return "";
		}
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : attribute.entrySet()) {
			params.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
		}
		// An empty map appends nothing; returning here keeps the substring below from being called
		// with length -1.
		if (params.length() == 0) {
			return "";
		}
		// 去掉末尾多余的"&"
		return params.toString().substring(0, params.toString().length() - 1);
	}

	/**
	 * An empty map leaves the object untouched. Otherwise every non-static, non-final field
	 * declared on the object's own class is set to map.get(name). Inherited fields are not set,
	 * and a missing key sets the field to null. Each value must fit the field's type, or field.set
	 * throws.
	 */
	public static Object map2bean(Map map, Object object) throws IllegalAccessException {

		if (!map.isEmpty()) {
			Field[] fields = object.getClass().getDeclaredFields();
			String clzName = object.getClass().getSimpleName();
			LogUtils.out("类：" + object.getClass().getName());
			LogUtils.out("***map转" + clzName + "开始****");
			for (Field field : fields) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				String name = field.getName();

				field.setAccessible(true);
				field.set(object, map.get(name));
				LogUtils.out("key：" + name + "value:" + map.get(name));
			}
			LogUtils.out("***map转" + clzName + "结束****");
		}
		return object;
	}

}
