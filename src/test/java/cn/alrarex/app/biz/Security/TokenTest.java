/*
 * Checks the request token. SignatureUtil joins the parameters into key-sorted key=value content,
 * and HmacSHA1Signature signs that content under a salt and verifies tokens.
 */
package cn.alrarex.app.biz.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The token rule: parameters sorted by key as key=value&..., signed with HMAC-SHA1 (lowercase hex) under the salt.
 */
public class TokenTest {

	@Test
	public void contentIsTheSortedPairsAndTokenItsHmacSha1() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", "1488598312001");
		params.put("name", "示例公司");
		params.put("address", "");
		params.put("mobile", "13800000000");
		// Keys are sorted alphabetically, and an empty value is still written, as address=.
		String content = "address=&mobile=13800000000&name=示例公司&timestamp=1488598312001";
		assertEquals(content, SignatureUtil.getSignatureContent(params).toString());
		// A TreeMap input gives the same content as the HashMap, so the result does not depend on
		// the input map's order.
		assertEquals(content, SignatureUtil.getSignatureContent(new TreeMap<>(params)).toString());

		HmacSHA1Signature signature = new HmacSHA1Signature();
		// published HMAC-SHA1 example
		assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
				signature.sign("The quick brown fox jumps over the lazy dog", "key", "UTF-8"));
		// The token equals sign() of the sorted content with the same salt.
		String token = signature.getHmacSha1Token(params, "salt");
		assertEquals(signature.sign(content, "salt", "UTF-8"), token);
		// check accepts the uppercase token, so the hex comparison ignores case. The same token
		// fails under a different salt.
		assertTrue(signature.check(content, token.toUpperCase(), "salt", "UTF-8"));
		assertFalse(signature.check(content, token, "other salt", "UTF-8"));
	}
}
