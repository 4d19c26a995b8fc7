/*
 * Routes a typed key either into the decoder's spelling or straight to the editor. processKey asks
 * isKeyAcceptable, normalises the key's case, adds it through decodeHelper, commits through
 * imeService and then has inputModeManager refresh its state. setInputModeManager must run before
 * processKey, since the mode manager is read without a null check.
 */
package com.evnotec.inputmethod.process.impl;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;

public class EngineKeyHandler {
	private IImeService imeService;
	private DecodeHelper decodeHelper;
	private InputModeManager inputModeManager;
	
	public EngineKeyHandler(IImeService imeService,
			DecodeHelper decodeHelper) {
		this.imeService = imeService;
		this.decodeHelper = decodeHelper;
	}

	/**
	 * 判断是否可以输入
	 * @return 按键是否交给解码处理
	 */
	private boolean isKeyAcceptable(int keyCode){
		if(!inputModeManager.isChineseMode() && !inputModeManager.isEnglishMode()){
			return false;
		}else if(!inputModeManager.isMainPanel()){
			return false;
		}else if(Character.isDigit(keyCode) && (inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 1 || inputModeManager.getSubInputMode(InputModeType.Input_Method) == 2)){
			return true;
		}else if(inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 2){
			return true;
		}else if(Character.isLetter(keyCode)){
			return true;
		}else if('\'' == keyCode){// 英文撇号
			return true;
		}else if(inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 4 && (inputModeManager.isChineseMode() || inputModeManager.isEnglishMode())){
			return true;
		}
		return false;
	}
	/**
	 * 处理按键输入
	 * @param keyCode
	 * @param keyLabel
	 * @return
	 */
	public boolean processKey(int keyCode,String keyLabel){
		if (isKeyAcceptable(keyCode)) {// 是否可以接收
			String spell = decodeHelper.getInputSpell();
			// 高速笔输入的边界问题。
			if (inputModeManager.isBiHuaMode() && spell != null) {
				// 如果spell已经是多音字的形式
				if (!spell.contains("'") && spell.length() > decodeHelper.getValidTextLength()) {
					// In stroke mode the key is swallowed, still returning true, once a spelling
					// with no apostrophe is longer than the decoder's valid text length.
					return true;
				}
			}

			char keyChar;
			if (inputModeManager.isEnglishMode()) {
				if (inputModeManager.getSubInputMode(InputModeType.Input_Type) == 1) {// 英文小写模式
					// For example 'A' (65) becomes 'a' in the lower-case sub-mode and stays 'A' in
					// the other English sub-modes; Chinese modes always lower the key.
					keyChar = ('a' <= keyCode && keyCode <= 'z') ? (char) keyCode : Character.toLowerCase((char) keyCode);
				} else {// 大写状态或首字母大写
					keyChar = Character.toUpperCase((char) keyCode);
				}
			} else {
				keyChar = Character.toLowerCase((char) keyCode);// 将所有字符转化为小写字符输入

			}
			if (decodeHelper.getCandidateState() == 67108864) {
				imeService.commitPreinputText();
			}

			// The apostrophe separator is added to the spelling without starting pinyin.
			if (keyChar != '\'') {
				imeService.startPinyin();
			}
			if (decodeHelper.addSpell(keyChar,keyLabel)) {
				if (decodeHelper.isEnglishPreinputTextSupport()) {
					imeService.changCursorChangeListenerState(1);
					imeService.commitText(String.valueOf(keyChar), 50331648);
				}

				inputModeManager.updateStateForInput();
			}
		} else {
			// Rejected keys are committed as plain chars, and both paths report the key as
			// handled.
			imeService.commitSimpleText(String.valueOf((char) keyCode));
		}
		return true;
	}
	
	public void setInputModeManager(InputModeManager inputModeManager){
	    this.inputModeManager =  inputModeManager;
	}
}
