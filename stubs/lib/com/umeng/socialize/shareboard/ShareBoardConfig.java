package com.umeng.socialize.shareboard;

/**
 * Stand-in for Umeng share 6.x's ShareBoardConfig: the look of the share board (the stand-in
 * board has no page indicator, so the setting is only kept).
 */
public class ShareBoardConfig {

    private boolean mIndicatorVisibility = true;

    public ShareBoardConfig setIndicatorVisibility(boolean visibility) {
        mIndicatorVisibility = visibility;
        return this;
    }
}
