package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for Weex's WXModule: base of the native modules; mWXSDKInstance is the instance that
 * created the module (its context is the host activity).
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
