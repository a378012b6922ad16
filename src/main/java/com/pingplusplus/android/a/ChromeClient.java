/*
 * Chrome client for a WebPayment's web view. Closing a window destroys it and triggers
 * onBackPressed on the payment's b field. File-chooser requests go to the payment's image picker.
 * Returning true tells the WebView that the callback will be answered later.
 */
package com.pingplusplus.android.a;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.WebViewEx;

class ChromeClient extends WebViewEx.a {
    final WebPayment payment;

    ChromeClient(WebPayment webPayment, WebViewEx webViewEx) {
        // The superclass is an inner class of WebViewEx, so it needs this enclosing instance.
        webViewEx.super();
        payment = webPayment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        window.destroy();
        payment.b.onBackPressed();
    }

    @Override
    // 处理 file控件回调
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        WebPayment.launchFileChooser(payment, valueCallback);
        return true;

    }
}
