/*
 * Sends the push setting, location, device details and stored uid in a signed GET to
 * /user/login_status.json to check the login state. Any exception is returned as a ResponseBean
 * with code 204 and its message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class WelcomeBiz {
    /**
     * 自动登录
     */
    public static ResponseBean autoLogin(String pushSetting){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
                params.put("pushSwitch", pushSetting);
                params.put("timestamp", System.currentTimeMillis() +"");
                // Latitude, longitude and accuracy come from values stored earlier under those
                // keys; any that are missing are sent as empty strings and still signed.
                params.put("latitude", LocalUtils.getString(MyApplication.getContext(), "latitude", ""));
                params.put("longitude", LocalUtils.getString(MyApplication.getContext(), "longitude", ""));
                // The value stored under accuracy is sent under the key precision.
                params.put("precision", LocalUtils.getString(MyApplication.getContext(), "accuracy", ""));
                // The device type is fixed to ANDROID, whatever values are stored locally.
                params.put("deviceType", "ANDROID");
                params.put("deviceToken", LocalUtils.getString(MyApplication.getContext(), "device_token", ""));
                params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
                String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
                params.put("token", token);
                bean = SystemBiz.sendGet(30000L, params, "/user/login_status.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
