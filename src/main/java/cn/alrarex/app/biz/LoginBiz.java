/*
 * Sends the SMS code request and the login request. Neither is signed with a token and neither
 * catches exceptions, so failures propagate to the caller.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class LoginBiz {
    public static ResponseBean getVerification(String mobile) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("mobile", mobile);
        treeMap.put("timestamp", System.currentTimeMillis() + "");
        return SystemBiz.sendGet(30000L, treeMap, "/sms_code.json");
    }

    public static ResponseBean login(String mobile, String smsCode, String pushSwitch) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("mobile", mobile);
        treeMap.put("pushSwitch", pushSwitch);
        treeMap.put("code", smsCode);
        // deviceType is fixed to ANDROID, and deviceToken is read from the stored device_token
        // value.
        treeMap.put("deviceType", "ANDROID");
        treeMap.put("deviceToken", LocalUtils.getString(MyApplication.getContext(), "device_token", ""));
        treeMap.put("timestamp", System.currentTimeMillis() + "");
        // Login goes out as a POST, while the code request uses GET.
        return SystemBiz.sendPost(30000L, treeMap, "/user/login.json");
    }
}
