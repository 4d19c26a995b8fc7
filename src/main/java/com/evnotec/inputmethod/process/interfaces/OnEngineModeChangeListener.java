package com.evnotec.inputmethod.process.interfaces;

/**
 * 模式转变监听器
 * 
 */
public interface OnEngineModeChangeListener {

    /**
     * 模式的快捷切换，isAdvance参数为true或false的情况下调用inputModeChange同样的方法，但是isAdvance为true时可以调用一些必须的初始化
     * 
     * @param isAdvance
     *            是否是预切模式false:切换后的模式 true:预先切换
     */
    void onInputModeChange(int isAdvance, int statusId);

    /**
     * 编码引擎的快捷切换，isAdvance参数为true或false的情况下调用engineModeChange同样的方法，但是isAdvance为true时可以调用一些必须的初始化与之相关的模式切换(初始化一些输入模式的记录List)
     * 
     * @param isAdvance
     *            是否是预切模式
     */
    void onEngineModeChange(int isAdvance, int statusId);

}
