package com.brinevo.ibu.view;

/**
 * Item source for a wheel: a count, a label per index, and the length of the longest label.
 */
public interface WheelAdapter {
	/**
	 * 获取项目数量
	 * 
	 * @return 项目数量
	 */
	public int getItemsCount();

	/**
	 * 获取项目内容
	 * 
	 * @param index
	 *            项目索引号
	 * @return 项目内容
	 */
	public String getItem(int index);

	/**
	 * 最长项目的长度
	 * 
	 * @return 最大值长度
	 */
	public int getMaximumLength();
}
