package cn.alrarex.app.wheelview;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 开始滚动时
	 *
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 结束滚动时
	 *
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
