/*
 * Keyboard-level settings from an adapter: the default keyboard type and the list of types
 * switched to when the input-method lock key is pressed, the layout id, whether the digit-area
 * hint is shown, and two InputModeSet values for the footer and the lock switch mode.
 * HKAdapterData hands out this object and its switch list through lookups by data name.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

/**
 * 
 * @function 描述键盘的功能逻辑
 * @categories 适配器实体
 * 
 */
public class AdapterKeyboard {

	/**
	 * 存储 输入法锁定按下时，切换了那些种键盘。
	 */
	private ArrayList<Integer> switchKeyBoardType;

	/** 临时存储默认键盘类型 */
	private int defaultKeyBoardType;
	/** 键盘布局 */
	private int keyBoardLayout;
	/**
	 * Starts true, so the hint counts as effective until setKTShowEffitive is given a code.
	 */
	private boolean ktShowEffective = true;// 是否显示
	/*** 控制底部是否显示 */
	private InputModeSet showFootList;
	/*** 输入法锁定按下时 切换设置 */
	private InputModeSet switchModeType;

	/**
	 * The list is null until setSwitchKeyBoardType supplies one, so that setter must run first or
	 * this call throws NullPointerException.
	 */
	public void addSwitchKeyBoardType(int keyBoardType) {
		this.switchKeyBoardType.add(keyBoardType);
	}

	public int getDefaultKeyBoardType() {
		return defaultKeyBoardType;
	}

	public int getKeyBoardLayout() {
		return keyBoardLayout;
	}

	/**
	 * @function 控制底部是否显示
	 * @return
	 */
	public InputModeSet getShowFootList() {
		return showFootList;
	}

	public ArrayList<Integer> getSwitchKeyBoardType() {
		return switchKeyBoardType;
	}

	/*** 输入法锁定按下时 切换设置 */
	public InputModeSet getSwitchModeType() {
		return switchModeType;
	}

	/**
	 * 
	 * @function 数字区数字提示是否有效
	 * @return
	 */
	public boolean isKTShowEffitive() {
		return ktShowEffective;
	}

	/**
	 * 设置输入法锁定按下时，默认键盘类型。
	 * 
	 * @param type
	 */
	public void setDefaultKeyBoardType(int type) {
		this.defaultKeyBoardType = type;
	}

	/**
	 * 设置 数字区域的气泡是否有效
	 * 
	 * @param ktShowEffectiveCode
	 *            1:有效，其他:无效
	 */
	public void setKTShowEffitive(int ktShowEffectiveCode) {
		// Only code 1 yields true; 0, 2 or any other code turns the hint off.
		this.ktShowEffective = ktShowEffectiveCode == 1;
	}

	public void setKeyBoardLayout(int layout) {
		this.keyBoardLayout = layout;
	}

	/**
	 * @function 控制底部是否显示
	 * @param showFoot
	 *            位对应
	 */
	public void setShowFootList(InputModeSet showFoot) {
		this.showFootList = showFoot;
	}

	public void setSwitchKeyBoardType(ArrayList<Integer> switchIds) {
		this.switchKeyBoardType = switchIds;
	}

	/*** 输入法锁定按下时 切换设置 */
	public void setSwitchModeType(InputModeSet switchType) {
		this.switchModeType = switchType;
	}

}
