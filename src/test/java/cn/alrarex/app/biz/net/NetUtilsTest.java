/*
 * Checks NetUtils conversions between maps, query strings, JSON and the fields of a plain object.
 */
package cn.alrarex.app.biz.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Test
	public void paramsEncodeValuesButNotKeys() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("a", "x y");
		params.put("k&", "中");
		params.put("e", "");
		// Values are form-encoded as UTF-8, so a space becomes + and 中 becomes %E4%B8%AD. The key
		// k& stays raw, and entries keep the map's order.
		assertEquals("a=x+y&k&=%E4%B8%AD&e=", NetUtils.getParams(params));
		assertEquals("", NetUtils.getParams(new HashMap<String, String>()));
		// An empty map and a null map both yield no text.
		assertEquals("", NetUtils.getParams(null));
	}

	/**
	 * Every field starts non-null, so the test can see which fields map2bean overwrites or clears.
	 */
	static class Bean {
		static String shared = "kept";
		String name = "before";
		String city = "before";
	}

	@Test
	public void jsonBecomesAStringMapParamsAndBeanFields() throws Exception {
		Map<String, String> map = NetUtils.json2map("{\"n\":5,\"o\":{\"k\":1},\"s\":\"a b\",\"z\":null}");
		assertEquals("5", map.get("n"));
		// A nested object stays as its JSON text, a number becomes its digits, and JSON null
		// becomes the string "null".
		assertEquals("{\"k\":1}", map.get("o"));
		assertEquals("a b", map.get("s"));
		assertEquals("null", map.get("z"));
		assertEquals("s=a+b", NetUtils.json2params("{\"s\":\"a b\"}"));

		Map<String, String> values = new HashMap<>();
		values.put("name", "Li");
		values.put("shared", "changed");
		Bean bean = (Bean) NetUtils.map2bean(values, new Bean());
		assertEquals("Li", bean.name);
		// A field absent from the map is set to null rather than kept, and the static field is not
		// touched even though the map names it.
		assertNull(bean.city);
		assertEquals("kept", Bean.shared);
	}
}
