package cn.alrarex.app.fragmentation.helper;

/**
 * To capture the end of animation
 */
public interface OnEnterAnimEndListener {
    /**
     * No arguments, so listeners must keep any state they need.
     */
    public void onAnimationEnd();
}
