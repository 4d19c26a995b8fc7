/*
 * Lists the sub-mode types. Declaration order gives the ordinal that indexes BitInputMode's byte
 * array and the 1-based n in "S<n>_<v>" strings, so S1 is Edit_Property and S14 is
 * Associative_Word_Key_State_Type. number maps an ordinal to the highest value that '~' expansion
 * uses for that type.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public enum InputModeType {
    // 以下为应用层可用的输入模式
    Edit_Property, // 当前编辑框类型 

    Edit_Action, // 当前编辑框行为提示

    Keyboard_Type, // 当前软硬键盘类型 

    Lock_State, // Shift键锁定状态

    Select_State, // 文本选择状态 

    Input_Method, // 当前输入法类型 

    Input_Panel, // 当前输入面板 

    Input_Layout, // 输入面板布局 

    Input_State, // 当前输入状态 

    Input_Type, // 输入方式 

    Other_Method, // 加点非加点中文输入法 

    Other_Layout, // 主键盘布局，简拼模糊

    // 以下为私有
    Assist_Type, // 九键助记词状态
    Associative_Word_Key_State_Type; //联想条状态
    

    public static int count() {
        return InputModeType.values().length;
    }

    /**
     * The case numbers follow declaration order, so reordering or inserting constants means
     * changing this switch too; an unknown ordinal returns 0.
     */
    public static int number(int type) {
        switch (type) {
            case 0:
                return EditorPropertyType.number();
            case 1:
                return EditorActionType.number();
            case 2:
                return KeyboardType.number();
            case 3:
                return 2;
            case 4:
                return 2;
            case 5:
                return InputMethodType.number();
            case 6:
                return InputPanelType.number();
            case 7:
                return InputLayoutType.number();
            case 8:
                return InputState.number();
            case 9:
                return InputType.number();
            case 10:
                return 2;
            case 11:
                return 2;
            case 12:
                return AssistType.number();
            case 13:
                return AssociativeWordKeyStateType.number();
        }
        return 0;
    }
}
