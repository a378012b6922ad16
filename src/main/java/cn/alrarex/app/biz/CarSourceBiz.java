/*
 * Fetches car brands and filtered car lists with GET requests that carry the stored uid, a
 * timestamp and a token computed from those parameters and the stored salt. Both methods catch any
 * exception and return a ResponseBean with code 204 and the exception message, so callers check
 * the code rather than catch.
 */
package cn.alrarex.app.biz;

import android.text.TextUtils;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class CarSourceBiz {
    public static ResponseBean getCarBrand() {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car_brand.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }

    /**
     * @param type  车源类型
     * @param brand 品牌ID，为空时不过滤品牌
     */
    public static ResponseBean getCarSource(String type, String brand) {
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("type", type);
            // TextUtils.isEmpty is true for null and for a zero-length string, so either value
            // sends an unfiltered list request with no brandId key. type, by contrast, is put
            // unconditionally.
            if (!TextUtils.isEmpty(brand)) {
                treeMap.put("brandId", brand);
            }
            treeMap.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            treeMap.put("timestamp", System.currentTimeMillis() + "");
            HmacSHA1Signature signature = new HmacSHA1Signature();
            // Signing happens after every filter is in the map, so brandId is covered by the token
            // when it is present.
            String token = signature.getHmacSha1Token(treeMap, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            treeMap.put("token", token);
            return SystemBiz.sendGet(30000L, treeMap, "/car/list.json");
        } catch (Exception e) {
            ResponseBean responseBean = new ResponseBean();
            responseBean.setCode(204);
            responseBean.setMsg(e.getMessage());
            e.printStackTrace();
            return responseBean;
        }
    }

}
