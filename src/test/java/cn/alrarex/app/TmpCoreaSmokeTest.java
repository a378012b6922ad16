package cn.alrarex.app;

import static org.junit.Assert.*;

import cn.alrarex.app.utils.QiniuUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpCoreaSmokeTest {
	@Test
	public void upload() throws Exception {
		backend.BackendServer s = TestSupport.backend();
		final ResponseInfo[] got = new ResponseInfo[1];
		QiniuUtils.uploadFile(new byte[]{1,2,3}, "k_1.jpg", new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject response) { got[0] = info; System.out.println("SMOKE " + key + " " + info + " " + response); }
		}, null);
		for (int i = 0; i < 500 && got[0] == null; i++) { TestSupport.settle(); Thread.sleep(10); }
		System.out.println("SMOKE status=" + (got[0] == null ? null : got[0].statusCode) + " stored=" + java.util.Arrays.toString(s.uploaded("k_1.jpg")));
	}
}
