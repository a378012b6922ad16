package cn.alrarex.app.wheelview;

/**
 * Implement this to react when a WheelView's current value changes.
 */
public interface OnWheelChangedListener {

	/**
	 * 一旦wheel view已经滚动的和新值已设置与wheel view，就被调用了
	 *
	 * @param wheel    the wheel view whose state has changed.
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
