/*
 * Requests a car_spell detail by carId with a signed GET, returning a ResponseBean with code 204
 * and the exception message if any step throws.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class CarSpellDetailBiz {
    public static ResponseBean getCarSpellDetail(String carId) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            // carId is put as given; TreeMap allows a null value, so a null carId still reaches
            // signing.
            treeMap.put("carId", carId);
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            // The token is put after signing so that it stays out of its own input.
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car_spell/detail.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
