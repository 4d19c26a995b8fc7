/*
 * Adds to the adapter-existence check access to the adapter's keyboard data and a toast text.
 */
package com.evnotec.inputmethod.adapter.interfaces;

import com.evnotec.inputmethod.adapter.entity.data.AdapterKeyboard;

/**
 * 类名：HKAdapterDataGetter 描述：获取新盲人助手的键盘信息 输入：无 输出：AdapterKeyboard,
 * 输入：无 输出：适配器提示文本
 */

public interface HKAdapterDataGetter extends BaseAdapterDataGetter {
	public AdapterKeyboard getAdapterKeyboard();

	public String getAdapterToast();
}
