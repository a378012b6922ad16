/*
 * Wraps the order endpoints: listing by status, preparing and creating an order for a car,
 * viewing, cancelling, paying, tracking logistics and confirming completion. Every method follows
 * the same sequence. It puts its arguments into a TreeMap, adds the uid read through LocalUtils
 * and the current time in milliseconds, and signs the sorted map with HmacSHA1Signature using the
 * stored salt as key. It then appends the token and sends the map through SystemBiz.sendGet or
 * sendPost. Failures are caught and reported as a ResponseBean carrying code 204 and the exception
 * message.
 */
package cn.alrarex.app.biz;

import cn.alrarex.app.MyApplication;
import cn.alrarex.app.biz.Security.HmacSHA1Signature;
import cn.alrarex.app.biz.net.ResponseBean;
import cn.alrarex.app.biz.net.SystemBiz;
import cn.alrarex.app.utils.LocalUtils;

import java.util.TreeMap;

public class OrderBiz {
    /**
     * The type argument is sent under the key status without any check, so whatever string the
     * caller passes goes into the map as is.
     */
    public static ResponseBean orderList(String type){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("status", type);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            // The timestamp is added before signing, so it is covered by the token, and a fresh
            // value is taken on each call, so repeated calls with the same arguments are normally
            // signed differently.
            params.put("timestamp", System.currentTimeMillis() + "");
            // The salt stored under "salt" is the HMAC key; the map itself, still without a token
            // entry, is the signed content, and a missing uid or salt falls back to an empty
            // string rather than failing.
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/order/list.json");


        } catch (Exception e) {
            // Code 204 is set locally here, not received from the server; the message comes from
            // the exception and may be null.
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Sends a GET to the same path that createOrder posts to, with only carId, uid and timestamp;
     * the two differ by HTTP method and by the number key that only createOrder adds.
     */
    public static ResponseBean initOrder(String carId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("carId", carId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/order/create.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean createOrder(String carId, String total){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("carId", carId);
            // The total argument travels under the key number, so the signed key order becomes
            // carId, number, timestamp, uid.
            params.put("number", total);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/order/create.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean orderDetail(String orderId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderId", orderId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/order/detail.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Sends exactly the same parameters as orderDetail; only the POST method and the
     * /order/cancel.json path differ.
     */
    public static ResponseBean cancelOrder(String orderId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderId", orderId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/order/cancel.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    public static ResponseBean payBill(String orderId, String total, String payMethod){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderId", orderId);
            // The amount goes under payBill and the payment method under flag, so the keys are
            // signed in the order flag, orderId, payBill, timestamp, uid.
            params.put("payBill", total);
            params.put("flag", payMethod);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/order/pay_bill.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Fetches logistics with a GET carrying orderId, uid and timestamp, the same signed set as
     * orderDetail.
     */
    public static ResponseBean getLogistics(String orderId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderId", orderId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendGet(30000L, params, "/order/logistics.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Posts to /order/done.json with the order id; like cancelOrder it sends only orderId, uid and
     * timestamp and differs only in path.
     */
    public static ResponseBean confirm(String orderId){
        ResponseBean bean = null;
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("orderId", orderId);
            params.put("uid", LocalUtils.getString(MyApplication.getContext(), "uid", ""));
            params.put("timestamp", System.currentTimeMillis() + "");
            String token = new HmacSHA1Signature().getHmacSha1Token(
                    params, LocalUtils.getString(MyApplication.getContext(), "salt", ""));
            params.put("token", token);
            bean = SystemBiz.sendPost(30000L, params, "/order/done.json");


        } catch (Exception e) {
            bean = new ResponseBean();
            bean.setCode(204);
            bean.setMsg(e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }
}
