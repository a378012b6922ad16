package cn.alrarex.app.biz.Security;

import java.security.SignatureException;

/**
 * SIGN签名验证接口
 */
public interface Signature {

    /**
     * 验证签名
     *
     * @param content  签名源字符内容
     * @param signature  待验证的签名
     * @param publicKey  用户签名公钥
     * @param charset  签名字符集编码
     * return 验签通过返回true，否则返回false
     * throws SignatureException  
     */
    boolean check(String content, String signature, String publicKey, String charset) throws SignatureException;

    /**
     * 生成签名
     *
     * @param content  签名源字符内容
     * @param privateKey  用户签名密钥
     * @param charset  签名字符集编码
     * return 生成的签名字符串
     * 
     * throws SignatureException  
     */
    String sign(String content, String privateKey, String charset) throws SignatureException;
}
