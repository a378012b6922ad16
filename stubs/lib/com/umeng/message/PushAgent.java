package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent. There is no push service: register answers onSuccess with
 * a device token made locally (a random UUID, the same for the whole process), and
 * addExclusiveAlias answers success at once. Nothing is sent anywhere.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private final String mDeviceToken = UUID.randomUUID().toString();
    private boolean mDebugMode;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(mDeviceToken);
    }

    public void addExclusiveAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        callBack.onMessage(true, "");
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }
}
