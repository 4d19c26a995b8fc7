package com.evnotec.inputmethod.newui.entity.state.interfaces;

import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;

/**
 * 输入模式接口
 */
public interface InputMode {

    /**
     * 判断是否包含输入模式obj
     *
     * @param obj
     *            InputMode对象
     * @return boolean 如果包含，返回true；否则返回false。
     */
    public abstract boolean contain(InputMode obj);

    /**
     * 获取输入模式类型为type的子输入模式
     *
     * @param type
     *            输入模式类型
     * @return byte 输入模式类型为type的子输入模式
     */
    public abstract byte getSubInputMode(InputModeType type);

    /**
     * 判断输入模式是否为拼音模式
     *
     * @return boolean 如果输入模式为拼音模式，返回true；否则返回false。
     */
    public abstract boolean isPinyinMode();

    /**
     * 判断输入模式是否为数字模式
     *
     * @return boolean 如果输入模式为数字模式，返回true；否则返回false。
     */
    public abstract boolean isDigitMode();

    /**
     * 判断是否有硬键盘
     *
     * @return boolean 如果有硬键盘，返回true；否则返回false。
     */
    public abstract boolean hasHardKeyboard();

    /**
     * 判断输入模式的状态是否为已锁定
     *
     * @return boolean 如果输入模式的状态为已锁定，返回true；否则返回false。
     */
    public abstract boolean isLocked();

    /**
     * 锁定（释放锁定）输入模式
     *
     * @param lock
     *            锁状态：true为锁定，false为释放锁定
     * @return boolean 修改输入模式的状态是否成功。
     */
    public abstract boolean setLocked(boolean lock);

    /**
     * 判断输入模式的状态是否为已选定
     *
     * @return boolean 如果输入模式的状态为已选定，返回true；否则返回false。
     */
    public abstract boolean isSelected();

    /**
     * 选定（不选定）输入模式
     *
     * @param select
     *            选定状态：true为选定，false为不选定
     * @return boolean 修改输入模式的状态是否成功。
     */
    public abstract boolean setSelected(boolean select);

    /**
     * 设置子输入模式
     *
     * @param inputMode
     *            子输入模式数据
     * @param type
     *            输入模式类型
     * @return boolean 如果成功修改，返回true；否则返回false。
     */
    public abstract boolean setSubInputMode(byte inputMode, InputModeType type);

    /**
     * 判断输入模式对象是否为空
     *
     * @return boolean 如果输入模式对象为空，返回true，否则返回false。
     */
    public abstract boolean isEmpty();

    /**
     * 设置为mode的输入模式
     */
    public abstract void setInputMode(InputMode mode);


    /**
     * 根据字符串设置各个输入模式的值
     */
    public abstract void setInputMode(String value);

    /**
     * 设置输入模式为空
     */
    public abstract void setEmpty();

    /**
     * 判断输入模式对象是否为数字键盘
     *
     * @return boolean 如果输入模式对象是数字键盘，返回true；否则返回false；
     */
    public abstract boolean isDigitPanel();
}
