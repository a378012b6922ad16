package cn.alrarex.app.wheelview;

/**
 * Text-based wheel adapter. getItem may return null, and getMaximumLength returns -1 for the
 * default width.
 */
public interface WheelAdapter {
	/**
	 * 获取数据项的数量
	 *
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Returns a wheel data item by its index.
	 *
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * 返回数据的最大长度。它被用作一个提示对于适合的首选项宽度。
	 *
	 * @return the maximum length of item texts or -1 to default behavior
	 */
	int getMaximumLength();
}
