/*
 * Submits and fetches a shop's verification data. commitVerify takes the uid and signing key as
 * arguments instead of reading them from local storage, and it starts from the map returned by
 * SystemBiz.getPostHeadMap rather than a fresh TreeMap. getVerify reads its uid and salt from
 * LocalUtils. Both sign their parameters with HmacSHA1Signature, append the token, and on any
 * exception return a ResponseBean with code 204 and the exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.Map;
import java.util.TreeMap;

public class VerifyBiz {
    /**
     * 提交车行认证
     * @param key signing key for the request token
     */
    public static ResponseBean commitVerify(String uid, String key, String company, String nature, String brand,
                                            String contacts, String tel, String license, String idCard){
        ResponseBean bean = null;

        try {
            // Whatever entries getPostHeadMap supplies stay in the map, so they are signed along
            // with the fields put below.
            Map<String, String> params = SystemBiz.getPostHeadMap();
            params.put("uid", uid);
            params.put("company", company);
            params.put("nature", nature);
            params.put("brand", brand);
            params.put("contacts", contacts);
            params.put("tel", tel);
            params.put("license", license);
            params.put("idCard", idCard);
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(params, key);
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/user/verify.json");


        } catch (Exception e) {
            e.printStackTrace();
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取认证信息
     */
    public static ResponseBean getVerify(){
        ResponseBean bean = null;

        try {
            TreeMap<String, String> params = new TreeMap<>();
            // Only uid is in the map when signing, so the token covers that single value.
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/user/verify.json");

        } catch (Exception e) {
            e.printStackTrace();
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
