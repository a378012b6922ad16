/*
 * Adds nothing of its own and inherits all behavior from WXCallbackActivity.
 */
package cn.alrarex.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
