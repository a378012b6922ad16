package com.taobao.weex.common;

/**
 * Stand-in for Weex's WXRenderStrategy.
 */
public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
