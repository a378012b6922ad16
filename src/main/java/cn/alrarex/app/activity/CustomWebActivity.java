/*
 * Shows a web page using BaseWebActivity's behaviour unchanged; the single override only defers to
 * the parent.
 */
package cn.alrarex.app.activity;

import cn.alrarex.app.base.BaseWebActivity;

/**
 * 展示WebView
 *
 */

public class CustomWebActivity extends BaseWebActivity {


    @Override
    protected void initGetData() {
        super.initGetData();
    }
}
