/*
 * Calls the shop endpoints: listing the shop's car sources by status and optional brand, adding or
 * removing a car, and submitting a shop registration. Each request is a TreeMap of arguments plus
 * the locally stored uid and a millisecond timestamp. That map is signed by HmacSHA1Signature with
 * the stored salt and sent through SystemBiz with the resulting token appended. Exceptions become
 * a ResponseBean with code 204 and the exception message instead of propagating.
 */
package cn.alrarex.app.biz;

import android.text.TextUtils;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class ShopManageBiz {

    /**
     * The type argument is sent under the key status, as OrderBiz.orderList does for orders.
     */
    public static ResponseBean getShopCarSource(String type, String brandId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("status", type);
            // TextUtils.isEmpty is true for null or an empty string, so in either case brandId is
            // left out of the map entirely, which also keeps it out of the signed content; a blank
            // such as " " is not empty and is sent.
            if (!TextUtils.isEmpty(brandId)){
                params.put("brandId", brandId);
            }
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/shop.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * upShopCar and downShopCar build identical parameters, carId, uid and timestamp, and differ
     * only in posting to /shop/add.json versus /shop/delete.json.
     */
    public static ResponseBean upShopCar(String carId){
        ResponseBean bean = null;

        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("carId", carId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/shop/add.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean downShopCar(String carId){
        ResponseBean bean = null;

        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("carId", carId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/shop/delete.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Sends the registration fields as given, with no checks; sorted, the keys are address, area,
     * contact, mobile, name, timestamp, uid, and the token covers all of them.
     */
    public static ResponseBean commitVerify(String name, String contact, String mobile, String area, String address){
        ResponseBean bean = null;

        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("name", name);
            params.put("contact", contact);
            params.put("mobile", mobile);
            params.put("area", area);
            params.put("address", address);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/shop/register.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
