/*
 * Exposes wxPay to Weex scripts: it prints the charge string and passes it, with the host
 * activity, to Pingpp.createPayment.
 */
package cn.alrarex.app.module;

import android.app.Activity;

import com.pingplusplus.android.Pingpp;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class PaymentModule extends WXModule {

    @JSMethod(uiThread = false)
    public void wxPay(String charge){
        // 获取当前activity
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // 发起支付
        System.out.println(charge);
        Pingpp.createPayment(activity,charge);
    }
}
