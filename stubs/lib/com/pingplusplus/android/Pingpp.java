package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Ping++ SDK's Pingpp. createPayment starts PaymentActivity for a result
 * (request code REQUEST_CODE_PAYMENT), as the SDK does; the stand-in pays nothing, so the result
 * is always "fail" (see PaymentActivity).
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0;

    private Pingpp() {
    }

    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
