package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Weex's WXSDKEngine: only the module registry (name -> module class) that
 * WXSDKInstance.callModuleMethod looks modules up in.
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();

    private WXSDKEngine() {
    }

    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    static synchronized Class<? extends WXModule> getModule(String moduleName) {
        return sModules.get(moduleName);
    }
}
