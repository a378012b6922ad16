/*
 * An item that a picker shows through its getText string.
 */
package cn.alrarex.app.view.pickerview;

public interface PickerItem {
	String
	getText();
}
