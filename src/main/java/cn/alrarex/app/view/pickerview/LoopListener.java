/*
 * Callback that receives the index of the newly selected picker item.
 */
package cn.alrarex.app.view.pickerview;

public interface LoopListener {

	void onItemSelect(int index);
}
