/*
 * Requests the car market list with a GET carrying only uid and timestamp, signed with the stored
 * salt. If any step fails, it returns a ResponseBean with code 204 and the exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class CarMarketSourceBiz {
    public static ResponseBean getCarSource() {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            // timestamp is the current epoch millisecond count as decimal text, read fresh on
            // every call.
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            // Added after signing, so the token does not sign itself.
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car_market/list.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
