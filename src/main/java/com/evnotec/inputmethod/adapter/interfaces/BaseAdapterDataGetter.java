package com.evnotec.inputmethod.adapter.interfaces;

/**
 * 类名：BaseAdapterDataGetter 描述：获取新盲人助手的基本信息 输入：无 输出：boolean, 适配器是否存在
 */
public interface BaseAdapterDataGetter {
	/**
	 * Reports whether an adapter is present, as the class description states.
	 */
	public boolean isExistAdapter();
}
