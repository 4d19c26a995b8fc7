/*
 * Pairs one input-mode set with the adapter keys that apply under it; a parser sets the mode,
 * appends keys one by one and reads them back as a list.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @function 一组输入模式下的按键映射
 * @categories 适配器实体
 * 
 */
public class MapKey {

	/** 生效的输入模式 */
	private InputModeSet inputModeSet;
	/** Kept in parse order. */
	private final List<AdapterKey> adapterKeySet = new ArrayList<>();

	public InputModeSet getInputModeSet() {
		return inputModeSet;
	}

	public void setInputModeSet(InputModeSet inputModeSet) {
		this.inputModeSet = inputModeSet;
	}

	public void addAdapterKey(AdapterKey adapterKey) {
		adapterKeySet.add(adapterKey);
	}

	/**
	 * The live list is returned, so a caller's changes to it show up here.
	 */
	public List<AdapterKey> getAdapterKeySet() {
		return adapterKeySet;
	}
}
