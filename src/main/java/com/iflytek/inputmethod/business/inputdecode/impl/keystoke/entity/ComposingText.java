package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

/**
 * 待上屏词组文本串，该串具有效区域及无效区域之分
 *
 */
public interface ComposingText {
    /**
     * 获取无效区域字符串长度
     *
     * @return 获取无效区域字符串长度
     */
    int getFixedTextLength();

    /**
     * 获取有效区域字符串长度
     *
     * @return 获取有效区域字符串长度
     */
    int getValidTextLength();

    /**
     * 获取字符串总长度
     *
     * @return 总长度
     */
    int getComposingTextLength();

    /**
     * 获取带拼音的字符串用于展示
     *
     * @return 带拼音的字符串用于展示
     */
    String getComposingDisplayText();

    /**
     * 判断是否无拼音字符串显示
     *
     * @return 是否无拼音字符串显示
     */
    boolean isSpellEmpty();

    /**
     * 获取用于显示的拼音串
     *
     * @return 拼音串
     */
    String getInputSpell();

    /**
     * 获取光标位置
     *
     * @return 光标位置
     */
    int getEditCursorPos();

    /**
     * 获取显示区域内激活字的显示位置
     *
     * @return 激活字的显示位置
     */
    int getActivePosForDisplay();

    /**
     * 获取升降调数据区
     *
     * @return 需要升降调的区域起始字
     */
    int[] getNeedRevertArea();
}
