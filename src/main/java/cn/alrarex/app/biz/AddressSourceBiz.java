/*
 * Fetches province and city data with signed GET requests. Each method builds a sorted parameter
 * map holding the stored uid and the current time, computes a token from it with the stored salt,
 * adds that token and sends the map. Any exception becomes a ResponseBean with code 204 and the
 * exception message instead of propagating.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class AddressSourceBiz {
    public static ResponseBean getProvince(String provinceId) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            // A null or empty provinceId leaves the key out, so neither the request nor its token
            // carries a provinceId filter.
            if (provinceId != null && !provinceId.isEmpty()) {
                treeMap.put("provinceId", provinceId);
            }
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            // The token is added after signing, so it is not part of its own input.
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/shop/province.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }

    public static ResponseBean getCity(String cityId) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            // Unlike getProvince, cityId is always put, even when it is null or empty; TreeMap
            // accepts null values.
            treeMap.put("cityId", cityId);
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/shop/city.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }
}
