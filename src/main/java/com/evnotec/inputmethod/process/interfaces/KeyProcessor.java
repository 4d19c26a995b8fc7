package com.evnotec.inputmethod.process.interfaces;

import android.view.KeyEvent;

import com.evnotec.inputmethod.adapter.interfaces.AdapterService;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.process.impl.FunctionKeyHandler;
import com.evnotec.inputmethod.talkback.TalkbackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 按键处理的接口.
 *
 */
public interface KeyProcessor extends OnActionDespatchListener {
	/**
	 * 将候选字选择的标记置回默认
	 * @param markerResetFlag true 全部重置复位 false不对20个进行复位
	 * 设置false的原因是：有时语音或者其他取消候选词不算用户动作 
	 */
	void cancelCandidateSelected(boolean markerResetFlag);

	/**
	 * @return 候选列表是否为空
	 */
	boolean isCandidateListEmpty();
	
	/**
	 * 设置输入模式管理器
	 * 
	 * @param inputModeManager 输入模式管理器
	 */	
	void setInputModeManager(InputModeManager inputModeManager); 

    /**
     * 设置翻译引擎接口.
     * 
     * @param listener
     */
	void setOnEngineResultChangeListener(OnContentChangeListener listener);

	/**
	 * 设置页面事件监听器
	 * @param listener
	 */
	void setOnPageChangeEventListener(OnPageChangeEventListener listener);

	/**
	 * 设置视图焦点管理器
	 * @param viewFocusManager
	 */
	void setViewFocusManager(ViewFocusManager viewFocusManager);

	/**
	 * 获取功能键名称
	 * @return FunctionKeyHandler
	 */
	FunctionKeyHandler getFunctionKey();
    /**
     * @return false表示已经到达页尾。
     */
	boolean decodeAnew();
	
    /***
     * 编辑框选择区域变化时调用
     */
	void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
			int newSelEnd, int candidatesStart, int candidatesEnd);
	
	/**
     * 设置智能引擎
     * @param decode SmartDecode
     */
	void setSmartDecoder(SmartDecode decode);
	
	/***
	 * 设置talkback的管理器
	 * @param talkbackManager
	 */
	void setTalkbackManager(TalkbackManager talkbackManager);
	
    /**
     * 当编辑框集中，按对应按键，处理该按键的逻辑功能
     * 
     * @param keyCode
     * @param event
     * @return 是否成功处理该键
     */
	boolean processKeyEvent(int keyCode, KeyEvent event);
	
	/**
	 * 清除候选词
	 */
	void clearCandidate();
	/**
	 * 获得服务组件
	 * @param adapterService void
	 */
	public void setAdapterService(AdapterService adapterService);
	
	/**
     * 设置语音候选词
     * @param list
     */
	void setSpeechCandidateList(ArrayList<String> list);
	/**
	 * 同步语音候选词和真实candidateV
	 */
	void resetSpeechTextMatch();
	/**
	 * 向编辑框中输入一段字符
	 * @param text String
	 * @return boolean
	 */
	boolean commitSimpleText(String text);
	/***
     * 设置候选页的选中位置，并同步onselectOnpageContent
     *
     * @param pos int页内位置下标
     * @param isForward boolean 是否是前向查找
     */
	void setCandidateSelectedPos(int pos, boolean isForward);
	/**
     * 判断语音状态是录音还是待机
     * @return
     */
	boolean isSpeechRecognizerRunning();
	/**
     * 设置语音状态在录音
     */
	void setSpeechRecordTitle();
	/**
     * 设置语音状态待机
     */
	void setSpeechWatingTitle();
	/**
	 * 模拟候选列表
	 * @param simulateHcrCandidateList
	 * @param is_default_language
	 */
	void simulateSetHcrCandidateList(List<String> simulateHcrCandidateList, boolean is_default_language);
	/****
	 * 音量变化处理
	 * @param streamValue
	 */
	void handleVolumChanged(int streamValue);
	/***
	 * 键盘重置后所有多点触摸按键状态复位
	 */
	void resetMultiAdapterKey();
	/***
     * 更新布局
     */
	void updateLayout();
	/**
	 * 输入视图开始时调用
	 */
	void onStartInputView();
	/***
	 * 输入引擎重置或者文本框改变时，是否要清空候选词坐标
	 * @param cursorState
	 */
	void changCursorChangeListenerState(int cursorState);
	//资源销毁 
	void destroy();
}
