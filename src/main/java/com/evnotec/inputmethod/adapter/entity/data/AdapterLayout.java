/*
 * Holds one layout's configuration: the layout file path and the input modes it serves, plus the
 * parsed LayoutInfo and LayoutData and a flag recording whether the layout has been loaded. The
 * two-argument constructor sets only the mode set and path; the parsed data stays null and
 * loadLayout false until setLayoutInfo, setLayoutData and setLoad are called.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

/**
 * 
 * @function 描述布局的配置数据
 * @categories 适配器实体
 * 
 */
public class AdapterLayout {

	/** 布局信息 */
	private LayoutInfo layoutInfo;
	/** LayoutData解析 */
	private LayoutData layoutData;
	/** 是否加载过布局文件 */
	private boolean loadLayout = false;
	private String layoutPath;
	private InputModeSet inputModeSet;
	private int kbTypeEffective;

	public AdapterLayout() {
		super();
	}

	public AdapterLayout(InputModeSet inputModeSet, String layoutPath) {
		super();
		this.inputModeSet = inputModeSet;
		this.layoutPath = layoutPath;
	}

	public InputModeSet getInputModeSet() {
		return inputModeSet;
	}

	/** 获取KB引导值，未设置时为0 */
	public int getKBTypeEffictive() {
		return kbTypeEffective;
	}

	public LayoutData getLayoutData() {
		return layoutData;
	}

	public LayoutInfo getLayoutInfo() {
		return layoutInfo;
	}

	public String getLayoutPath() {
		return layoutPath;
	}

	public boolean isLoadLayout() {
		return loadLayout;
	}

	/** 设置输入模式集合 */
	public void setInputModeSet(InputModeSet inputModeSet) {
		this.inputModeSet = inputModeSet;
	}

	/** 置KB引导值 */
	public void setKBTypeEffictive(int kbTypeEffective) {
		this.kbTypeEffective = kbTypeEffective;
	}

	public void setLayoutData(LayoutData layoutData) {
		this.layoutData = layoutData;
	}

	public void setLayoutInfo(LayoutInfo layoutInfo) {
		this.layoutInfo = layoutInfo;
	}

	public void setLayoutPath(String path) {
		this.layoutPath = path;
	}

	/**
	 * setLayoutPath leaves this flag unchanged, so after a path change it still reports the
	 * earlier load state until it is set again here.
	 */
	public void setLoad(boolean loadLayout) {
		this.loadLayout = loadLayout;
	}

}
