/*
 * Handles the current user's profile calls: fetching user info and the report, requesting and
 * confirming a mobile-number change, and setting the avatar and brand. Every method assembles a
 * TreeMap that includes the uid read from LocalUtils and a millisecond timestamp. It signs that
 * map with HmacSHA1Signature using the stored salt, appends the token and passes the map to
 * SystemBiz.sendGet or sendPost. Errors are not rethrown; they come back as a ResponseBean with
 * code 204 and the exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class UserBiz {
    public static ResponseBean getUserInfo(){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // If no uid or salt has been stored, both default to an empty string and the request
            // is still signed and sent.
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            // The token is put in last so that it is not part of the map that was signed.
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/user/my.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Posts the new mobile together with the code the user entered; the keys signed are, in order,
     * code, mobile, timestamp, uid.
     */
    public static ResponseBean changePhone(String mobile, String code){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("mobile", mobile);
            params.put("code", code);
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/user/setting/mobile.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Uses GET on the same path as changePhone and sends no code, so the two calls differ only in
     * HTTP method and in the code key.
     */
    public static ResponseBean changePhoneCode(String mobile){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("mobile", mobile);
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/user/setting/mobile.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The avatar string is posted unchanged under the key avatar; the signed keys are avatar,
     * timestamp, uid.
     */
    public static ResponseBean setAvatar(String avatar){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("avatar", avatar);
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/user/setting/avatar.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The brand value goes under the key brand; sorted, the signed keys are brand, timestamp, uid.
     */
    public static ResponseBean changeBrand(String brand){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("brand", brand);
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/user/setting/brand.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Like getUserInfo, it signs only uid and timestamp; only the path, /report.json, differs.
     */
    public static ResponseBean getReport(){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));

            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/report.json");

        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
