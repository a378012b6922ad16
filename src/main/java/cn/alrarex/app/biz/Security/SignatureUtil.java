/*
 * Builds the text to sign from a parameter map, with the keys in sorted order.
 */
package cn.alrarex.app.biz.Security;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名内容
 */
public class SignatureUtil {

	/**
	 * 参数按 key 排序后拼成 key1=value1&key2=value2...（空值保留为 key=）
	 */
	public static StringBuilder getSignatureContent(Map params) {
		TreeMap<String, Object> sorted = new TreeMap<>();
		for (Object entry : params.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// Keys are turned into strings before sorting, so the order is string order; for
			// example, {b=2, a=1} gives a=1&b=2, and "10" sorts before "9".
			sorted.put(String.valueOf(e.getKey()), e.getValue());
		}
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, Object> e : sorted.entrySet()) {
			if (content.length() > 0) {
				content.append("&");
			}
			content.append(e.getKey()).append("=").append(e.getValue());
		}
		return content;
	}
}
