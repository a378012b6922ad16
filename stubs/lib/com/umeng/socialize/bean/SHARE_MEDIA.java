package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share 6.x's SHARE_MEDIA: the share platforms the app offers, each with the
 * name the stand-in share board shows.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SMS("短信"),
    EMAIL("邮件");

    private final String mShowWord;

    SHARE_MEDIA(String showWord) {
        mShowWord = showWord;
    }

    public String getShowWord() {
        return mShowWord;
    }
}
