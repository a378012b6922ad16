package com.umeng.message;

/**
 * Stand-in for Umeng push's IUmengRegisterCallback: the answer to PushAgent.register.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
