package com.evnotec.inputmethod.process.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.evnotec.inputmethod.business.inputdecode.PreinputType;
import com.evnotec.inputmethod.newui.control.impl.InputLayoutManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;

import java.util.ArrayList;

/**
 * 输入法服务的接口
 * 不允许出现private实现类方法（必须提炼成接口方法）
 * 如果接口方法可以用class实现，则不提炼接口，反之，提炼进接口
 *
 */
public interface IImeService extends DisplayCallback {
	/**
	 * getEditorInfo方法切记不要重复写，其它模块可能写调用。
	 * @return
	 */
	EditorInfo getEditorInfo();

	/***
	 * 传递箭头键给系统
	 * @param keyCode
	 */
	void sendKeyEvent(int keyCode);

	/***
	 * Helper method to send a character to the editor as raw key events. This doesn't need to be re-implemented by
	 * subclasses that simply have a text edit field backing their input method.
	 * @param code Character code to send.
	 */
	void sendKeyChar(char code);

	/***
	 * 监听容器类（如键盘容器）
	 * @param focusId int
	 * @param isFocus boolean
	 */
	void setKeySelected(int focusId, boolean isFocus);

	/***
	 * 左右切换键盘的时候，会重置候选词浏览坐标
	 */
	void resetGestureSelect();

	/**
	 * This returns the concrete InputLayoutManager class rather than an interface, so every
	 * implementation and caller is tied to that class.
	 */
	InputLayoutManager getInputLayoutManager();

	/**
	 * 获取服务的context，更改破坏性比较强的IMS服务
	 *
	 * @return Context
	 */
	Context getContext();

	/**
	 * 显示某个文本。
	 * 方便字符串显示。除了显示外无任何额外动作
	 * 方法含义保持字符串显示
	 *
	 * @param text 显示文本
	 */
	void showToastTip(String text);

	/**
	 * 显示某个文本。
	 * 方便文本显示。除了显示外无任何额外动作
	 * 方法含义保持文本id显示
	 *
	 * @param resId 文本ID
	 */
	void showToastTip(int resId);

	/**
	 * 向文本框中输入一段字符。
	 * <p>
	 * 字符串模式。直接提接上屏功能
	 *
	 * @param text 输入的字符串
	 */
	void commitText(String text, int increaseCur);

	/**
	 * Helper method to send a character to the editor as raw key events. This doesn't need to be re-implemented by
	 * subclasses that simply have a text edit field backing their input method.
	 *
	 * @param str the String to be commited.
	 */
	void commitSimpleText(String str);

/***
     * 向编辑框中输入一段字符.
     * <p>
     * 输入模式。将部分字符串作为预输入
     * 
     * @param text
     *            输入的字符串
     * @param increaseCur
     *            游标增量
     */
	void commitTextWithPreinput(String text, int increaseCur);

	/**
	 * 清除候选词
	 */
	void clearCandidate();

	/**
	 * 清空编辑区
	 */
	void clearEditBox();

	/**
	 * 获取编辑框中预输入区域的字符串
	 * 
	 * @param syncRealityText
	 *            是否同步编辑框
	 * @return String 输入的字符串
	 */
	String getPreinputText(PreinputType syncRealityText);

	/**
	 * 提交预输入字符.
	 */
	void commitPreinputText();

	/**
	 * 判断当前输入模式是否含有预输入.
	 * 
	 * @param syncRealityText
	 *            是否覆写编辑框中的文字
	 * @return boolean true：可以有预输入 false：无预输入功能
	 */
	boolean isPreinputText(PreinputType syncRealityText);

	/**
	 * 设置预输入区的文字.
	 * 
	 * @param text
	 *            需要预输入的字符串
	 * @param cursor
	 *            重设的游标位置
	 * @param syncRealityText
	 *            是否覆写编辑框中的文字
	 */
	void setPreinputText(String text, int cursor, PreinputType syncRealityText);

	/***
     * 清除预输入状态，根据不同的环境确定是否需要清除输入框的内容
     */
	void clearPreinputStatus();

	/**
	 * 显示候选列表.
	 * 
	 * @return boolean true:显示成功 false：显示失败
	 */
	boolean showCandidatesForHardkeyboard();

	/**
	 * 将退格正文显示成0
	 */
	void changCursorChangeListenerState(int cursorState);

	/**
	 * 清除Meta状态
	 * 
	 * @param metaState
	 *            需要清除的Meta
	 */
	void clearMetaState(int metaState);

	/**
	 * 获取内部输出法对象. 慎用
	 * 
	 * @return InputMethodService 输出法对象
	 */
	InputMethodService getImeService();

	/**
	 * 结束拼音状态，不满足拼音入库条件的拼音进行强制入库(强制解码)
	 */
	void endPinyin();

	/**
	 * 判断当前候选列表是否为空
	 * 
	 * @return boolean true：空 false：不空
	 */
	boolean isCandidateListEmpty();

	/**
	 * 判断输入视图窗口是否在显示
	 * @return
	 */
	boolean isInputViewShown();

	/**
	 * 向文本框中输入一段字符。
	 * <p>
	 * 跟画面相关，无文字显示能力
	 *
	 * @param txt           待提交的文字
	 * @param isStartSplice 是否是开始拼音
	 */
	void speechText(String txt, boolean isStartSplice);

	/**
	 * 获取当前输入类型
	 * 
	 * @return
	 */
	InputModeManager getInputModeManager();
	
    /**
     * 开始拼音状态
     */
	void startPinyin();

	/**
	 * 显示MenuWindow（PopWinow）到指定位置
	 * 
	 * @param view
	 *            窗口的底角视图
	 * @param menuWindow
	 *            要显示的目标窗口
	 * @param gravity
	 *            对齐方式
	 * @param x
	 *            横向位置
	 * @param y
	 *            纵向位置
	 * @param isAdjust
	 *            是否处理屏幕超过范围
	 */
	void showMenuAtLocation(View view, PopupWindow menuWindow, int gravity, int x, int y, boolean isAdjust);

    /**
     * 返回布局的tag
     * 该方法为临时方案
     * 程序的正式规范后应取消此方法
     * @return
     */
	String getLayoutTag();

	/***
	 * 隐藏输入法视图
	 */
	void hideSoftWindow();

	/***
	 * 改变候选词库
	 * @param wordlist
	 */
	void setSpeechCandidateList(ArrayList<String> wordlist);

	/***
	 * 判断TB是否开启
	 * @return
	 */
	boolean isTbStart();

	/***
	 * 开启TB
	 */
	void startTB();

	/***
	 * 关闭TB
	 */
	void stopTB();

	/**
	 * The four launchActivity overloads differ only in parameter types. A bare null argument is
	 * ambiguous between the Intent, String and Class<?> forms and will not compile, so callers
	 * must cast it. showDialog and showToastTip are overloaded the same way.
	 */
	void launchActivity(Intent launcher);

	/**
	 * 跳转第三方activity
	 * @param appPackageName  第三方包名
	 * @param appEntranceName 第三方入口名
	 *
	 */
	void launchActivity(String appPackageName, String appEntranceName);
	/**
	 * 跳转第三方activity
	 * @param appEntranceName 第三方入口名
	 *
	 */
	void launchActivity(String appEntranceName);
	/**
	 * 跳转第三方activity
	 * @param cls  回调清单文件中的名字文件
	 *
	 */
	void launchActivity(Class<?> cls);
	/**
     * 显示Dialog
     * 
     * @param dialog
     *            要显示的Dialog
     * @param show
     *            是否显示
     */
	void showDialog(Dialog dialog, boolean show);

	/*
	 * 显示对话框
	 */
	void showDialog(Dialog dialog);
	
	 /**
     * 关闭对话框
     * 
     * @return boolean true:关闭成功 false：关闭失败
     */
	boolean dismissDialog();

     /**
     * 关闭气泡
     */
	void dismissPopupWindow();

	/***
	 * 重置所有按键为普通状态
	 */
	void resetAllKey();
	/***
	 * 重置所有按键按下状态（语音输入键除外）
	 */
	void resetAllKeyPress();

  /***
     * 获取输入连接
     * @return
     */
	InputConnection getInputConnection();

	/***
	 * 获取输入法视图
	 * @return
	 */
	View getInputView();
}
