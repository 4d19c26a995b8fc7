package com.evnotec.inputmethod.newui.entity.state.interfaces;

/**
 * A set of InputMode values that can be parsed from a string, merged with another set,
 * deep-copied, and asked for the mode its members share.
 */
public interface InputModeSet {

    /**
     * 判断输入模式集是否包含了输入模式对象obj
     *
     * @param obj
     *            InputMode对象
     * @return boolean 如果输入模式集包含了输入模式对象obj，返回true；否则返回false。
     */
    public abstract boolean contain(InputMode obj);

    /**
     * 获取深拷贝的对象
     *
     * @return InputModeSet 深拷贝的对象。
     */
    public InputModeSet deepClone();

    /**
     * 得到输入模式的公共模式
     *
     * @return InputMode 输入模式集的公共模式
     */
    public InputMode getCommonMode();

    /**
     * 获取输入模式集对象中的所有输入模式
     *
     * @return InputMode[] 所有输入模式
     */
    public InputMode[] getModeSet();

    /**
     * 合并输入模式集
     *
     * @param obj
     *            输入模式集对象
     */
    public abstract void merge(InputModeSet obj);

    /**
     * 解析输入模式
     *
     * @param inputMode
     *            输入模式
     * @return boolean
     *            如果解析成功返回true，否则返回false。
     */
    public abstract boolean parse(String inputMode);
}
