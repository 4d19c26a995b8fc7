/*
 * Read-only accessors for view code: the landscape flag plus the LayoutData and DisplayLayoutData
 * objects.
 */
package com.evnotec.inputmethod.newui.control.interfaces;

import com.evnotec.inputmethod.newui.entity.data.DisplayLayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;

/**
 * 获取View数据接口
 */
public interface IViewData
{
	boolean isLandScape();

	LayoutData getLayoutData();

	DisplayLayoutData getDisplayLayoutData();
}
