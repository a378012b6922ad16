/*
 * Computes and verifies HMAC-SHA1 signatures as lowercase hex strings, filling in the doSign and
 * doCheck steps of BaseSignature. Both take the key string's bytes as the HMAC secret and hash the
 * bytes that getContentBytes produces for the content and charset. Checking recomputes the hex
 * digest and compares it with the supplied signature. getHmacSha1Token builds the content from a
 * parameter map through SignatureUtil and signs it in UTF-8. Any failure comes back as a
 * SignatureException that carries the content and charset.
 */
package cn.alrarex.app.biz.Security;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1验证签名
 */
public class HmacSHA1Signature extends BaseSignature {

    /**
     * HMAC-SHA1算法签名标识
     */
    private static final String HMAC_SHA1 = "HMACSHA1";

    /**
     * 验证签名
     *
     * content   签名源字符内容
     * signature 待验证的签名
     * publicKey 用户签名公钥
     * charset   签名字符集编码
     * return 验签通过返回true，否则返回false
     * 
     * @throws SignatureException 验签异常
     */
    @Override
    boolean doCheck(String content, String signature, String publicKey, String charset) throws SignatureException {
    	try {
			// HMAC uses one shared secret, so the value passed here must be the same string passed
			// to doSign for a check to pass.
			SecretKeySpec signingKey = new SecretKeySpec(publicKey.getBytes(), HMAC_SHA1);
	        Mac mac = Mac.getInstance(signingKey.getAlgorithm());
	        mac.init(signingKey);
	        byte[] rawHmac = mac.doFinal(getContentBytes(content, charset));
	        // Case is ignored, so an uppercase hex signature from the peer also matches the
	        // lowercase output of bytes2HexString. A null signature throws here and is wrapped by
	        // the catch below.
	        return signature.equalsIgnoreCase(bytes2HexString(rawHmac));
		} catch (Exception e) {
			// The message includes the content, charset and signature but not the key.
			throw new SignatureException(HMAC_SHA1 + "验证签名[content = " + content 
					+ "; charset = " + charset + "; signature = " + signature
					+ "]发生异常!", e);
		}
    }

    /**
     * 生成签名
     *
     * @param content 签名源字符内容
     * @param privateKey 用户签名密钥
     * @param charset 签名字符集编码
     * @return 16进制签名字符串
     * 
     * @throws SignatureException 签名异常
     */
    @Override
    String doSign(String content, String privateKey, String charset) throws SignatureException {
        try {
        	SecretKey secretKey = new SecretKeySpec(privateKey.getBytes(), HMAC_SHA1);
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] rawHmac = mac.doFinal(getContentBytes(content, charset));
            return bytes2HexString(rawHmac);
        } catch (Exception e) {
            throw new SignatureException(HMAC_SHA1 + "签名[content = " + content 
            		+ "; charset = " + charset + "]发生异常!", e);
        }
    }
    
    /**
     * 转换签名结果字节数组为16进制字符串
     * b 签名结果字节数组
     * return 签名结果字符串
     */
    private String bytes2HexString(byte[] b) { 
        String ret = ""; 
        for (int i = 0; i < b.length; i++) { 
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff" rather
            // than "ffffffff". The padding below turns 0x0a from "a" into "0a". Each byte
            // therefore yields exactly two characters, and a 20-byte HMAC-SHA1 gives 40.
            String hex = Integer.toHexString(b[i] & 0xFF); 
            if (hex.length() == 1) { 
                hex = '0' + hex; 
            } 
            ret += hex; 
        } 
        return ret; 
    } 
    
    /**
     * Demo that builds a sample parameter map and signs its content with key "123456". It prints
     * the content, the signature, and the content with "&token=" and the signature appended.
     */
    public static void main(){
    	String key = "123456";
    	HmacSHA1Signature sha1Signature = new HmacSHA1Signature();
    	Map<String, String> param = null;
		try {
			 param = new HashMap<String, String>();
			 param.put("timestamp", "1488598312001");
			 param.put("address", "龙华");
			 param.put("mobile", "13800000000");
			 param.put("name", "示例公司");
	    	StringBuilder content = SignatureUtil.getSignatureContent(param);
	    	System.out.println(content);
	    	String sign = sha1Signature.sign(content.toString(),key,"UTF-8" );
	    	System.out.println(sign);
	    	System.out.println(content + "&" +"token="+sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 根据参数生成签名token
     * @param params 参与签名的参数
     * @param key 签名密钥
     * @return 生成的sign
     */
    public String getHmacSha1Token(Map params,String key) throws UnsupportedEncodingException, SignatureException {
        // The content is always signed as UTF-8, whatever the caller's data.
        StringBuilder content = SignatureUtil.getSignatureContent(params);
        return sign(content.toString(), key, "UTF-8");
    }

}
