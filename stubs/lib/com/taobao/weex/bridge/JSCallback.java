package com.taobao.weex.bridge;

/**
 * Stand-in for Weex's JSCallback: the page's callback a module method answers through.
 */
public interface JSCallback {
    void invoke(Object data);
}
