/*
 * Template for signature schemes: the public sign and check pass their arguments unchanged to the
 * package-private doSign and doCheck that subclasses supply, and getContentBytes gives those
 * methods a shared way to turn text into bytes.
 */
package cn.alrarex.app.biz.Security;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;

/**
 * 签名基类：sign / check 交给子类的 doSign / doCheck
 */
public abstract class BaseSignature implements Signature {

	@Override
	public boolean check(String content, String signature, String publicKey, String charset) throws SignatureException {
		return doCheck(content, signature, publicKey, charset);
	}

	@Override
	public String sign(String content, String privateKey, String charset) throws SignatureException {
		return doSign(content, privateKey, charset);
	}

	abstract boolean doCheck(String content, String signature, String publicKey, String charset) throws SignatureException;

	abstract String doSign(String content, String privateKey, String charset) throws SignatureException;

	/**
	 * 按字符集取内容的字节，字符集为空时用平台默认字符集
	 */
	protected byte[] getContentBytes(String content, String charset) throws UnsupportedEncodingException {
		// Both null and "" select the platform default charset; an unknown charset name makes
		// getBytes throw UnsupportedEncodingException.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		return content.getBytes(charset);
	}
}
