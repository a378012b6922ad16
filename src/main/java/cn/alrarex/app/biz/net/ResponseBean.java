/*
 * Plain holder for a server reply. No member uses the type parameter T, and data is kept as a
 * string.
 */
package cn.alrarex.app.biz.net;

/**
 * 接口返回：code（1 成功，-9 重复登录，201/203/204 为本地错误），msg，data（JSON 字符串，由调用者解析）
 */
public class ResponseBean<T> {

	private int code;
	private String msg;
	private String data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
