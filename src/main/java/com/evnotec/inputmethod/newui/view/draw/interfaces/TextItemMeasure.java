/*
 * Reports the float height and width of the item at an index.
 */
package com.evnotec.inputmethod.newui.view.draw.interfaces;

/**
 * 主要用于绘制键盘单元Key绘制在指定区域时的Size的获取
 * 
 *
 */
public interface TextItemMeasure {

	public float getHeight(int index);

	public float getWidth(int index);

}
