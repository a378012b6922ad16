/*
 * Extends e to run a payment inside a web view. a() installs the view and chrome clients.
 * a(JSONObject) takes the channel and its URL from the charge credential and hands the URL to a(c,
 * null). The chrome client calls launchFileChooser when the page asks for a file.
 */
package com.pingplusplus.android.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.e;

import java.util.Objects;

import org.json.JSONObject;

public class WebPayment extends e {
    boolean fileChooserEnabled = true;

    public WebPayment(Activity activity, JSONObject paymentJson) {
        super(activity, paymentJson);
    }

    // 启动图片选择器，选择结果通过 l 回调
    private void openFileChooser(ValueCallback<Uri[]> valueCallback) {
        // The callback is stored before the picker starts so that the later activity result can
        // answer it.
        l = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // The result comes back to b's activity under request code 2.
        b.startActivityForResult(chooserIntent,
                2);
    }

    // 供 ChromeClient 调用的入口
    static void launchFileChooser(WebPayment payment, ValueCallback<Uri[]> valueCallback) {
        payment.openFileChooser(valueCallback);
    }

    protected void a() {
        a.setWebViewClient(new c$1(this, Objects.requireNonNull(a)));
        a.setWebChromeClient(new ChromeClient(this, Objects.requireNonNull(a)));
    }

    protected void a(JSONObject credential) {
        h = credential.optString("channel");
        JSONObject chargeCredential = credential.optJSONObject("credential");
        String paymentUrl;
        // For a channel such as "x_wap", the URL is credential.credential["x_wap"]. Only
        // "qgbc_wap" nests it one level deeper, at credential.credential.qgbc_wap.url.
        if (!"qgbc_wap".equals(h)) {
            paymentUrl = chargeCredential.optString(h);
        } else {
            paymentUrl = chargeCredential.optJSONObject(h).optString("url");
        }
        // The URL is kept in c before a(c, null) is called.
        c = paymentUrl;
        a(c, null);
    }


}
