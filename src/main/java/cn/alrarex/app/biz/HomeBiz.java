/*
 * Loads the home screen payload and the headline news list with signed GET requests. Unlike the
 * other request classes, uid and salt are passed in by the caller rather than read from local
 * storage, so the caller decides which values sign the request. Any exception becomes a
 * ResponseBean with code 204 and the exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;

import java.util.TreeMap;

public class HomeBiz {
    public static ResponseBean getHomeData(String uid, String salt) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", uid);
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            // The salt only feeds the token computation; it is never put in the map, so it is not
            // sent as a parameter.
            String token = signature.getHmacSha1Token(treeMap, salt);
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/index.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }

    public static ResponseBean getNewsData(String uid, String salt) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", uid);
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, salt);
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/news/headline_list.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
