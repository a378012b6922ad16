/*
 * Requests one car's details by carId with a signed GET, turning any exception into a ResponseBean
 * with code 204 and the exception message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class CarDetailBiz {
    public static ResponseBean getDetail(String carId) {
        try {
            // TreeMap keeps its keys sorted, so carId, timestamp and uid come out in the same
            // order whatever order they are put in.
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("carId", carId);
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            // The token goes in after signing, so it is excluded from its own input.
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car/detail.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
