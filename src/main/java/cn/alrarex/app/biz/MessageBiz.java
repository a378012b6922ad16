/*
 * Builds signed requests for the current user's message list, message detail and message deletion,
 * and returns the server's ResponseBean. Each method fills a TreeMap with its own arguments plus
 * the stored uid and a millisecond timestamp. It then asks HmacSHA1Signature for a token keyed by
 * the stored salt, adds that token and hands the map to SystemBiz. Exceptions from signing or
 * sending do not reach the caller; they come back as a ResponseBean with code 204 and the
 * exception's message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class MessageBiz {
    public static ResponseBean getMsgList(){
        ResponseBean bean = null;
        try {
            // A TreeMap keeps its keys sorted, so the signer receives them in a fixed order: here
            // timestamp, then uid.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            // The token is added only after signing, so it is never part of its own input.
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/message/list.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean removeMsg(String ids){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            // The ids go as one string under msgIds; with uid and timestamp the sorted keys are
            // msgIds, timestamp, uid.
            params.put("msgIds", ids);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/message/delete.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean msgDetail(String msgId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("msgId", msgId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/message/detail.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
