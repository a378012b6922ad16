/*
 * Callback that receives the wheel and the index of the clicked item.
 */
package cn.alrarex.app.wheelview;

/**
 * 滚轮上点击的处理
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
