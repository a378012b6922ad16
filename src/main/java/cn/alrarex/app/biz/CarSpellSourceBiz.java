/*
 * Requests the car_spell list with a GET holding the stored uid, a timestamp and a token derived
 * from them and the stored salt. Any exception yields a ResponseBean with code 204 and the
 * exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class CarSpellSourceBiz {
    /**
     * Takes no filters, so the token covers only uid and timestamp.
     */
    public static ResponseBean getList() {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car_spell/list.json");
        } catch (Exception e) {
            // e.getMessage() can be null for exceptions without a message, so the returned msg may
            // be null.
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
