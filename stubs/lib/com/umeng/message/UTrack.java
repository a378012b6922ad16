package com.umeng.message;

/**
 * Stand-in for Umeng push's UTrack: only its ICallBack, the answer to alias calls.
 */
public class UTrack {

    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
