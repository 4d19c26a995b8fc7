/*
 * Holds one setting's value for the UI, together with whether the value applies weakly or is
 * forced. A value can arrive as a string before its type code is known. It is then kept raw and
 * converted to Boolean, Integer or Float, or kept as a String, once setDataType supplies the code;
 * later strings convert at once. Parse failures give false or zero instead of throwing.
 */
package com.evnotec.inputmethod.setting.data;

public class SettingUnit {

    public enum EffectiveType {
        WEAK,
        FORCE
    }
    private int dataType = -1;  // 默认为未知数据类型
    private Object adapterValue;  // 用于直接供给UI使用的数据
    private String rawValue;  // 数据类型未知时暂存的string数据
    /**
     * Null after the no-argument constructor, so isForceType reports false until a type is set.
     */
    private EffectiveType effectiveType;

    public SettingUnit() {
    }

    public SettingUnit(Object value, int forceType) {
        adapterValue = value;
        setForceType(forceType);
    }

    public SettingUnit(Object value, EffectiveType type) {
        adapterValue = value;
        effectiveType = type;
    }

    // 非数字和 "0" 转 false, 其余数字转 true
    private boolean parseBoolean(String value) {
        // A null string also ends up in the catch, because Integer.valueOf(null) throws
        // NumberFormatException, so null gives false; "2" gives true.
        int booleanValue;
        try {
            booleanValue = Integer.valueOf(value);
        } catch (NumberFormatException ne) {
            return false;
        }
        return booleanValue != 0;
    }

    private float parseFloatOrZero(String data) {
        try {
            // Float.valueOf throws NullPointerException for null, unlike Integer.valueOf, hence
            // the wider catch; "abc" and null both give 0f.
            return Float.valueOf(data);
        } catch (NumberFormatException | NullPointerException ne) {
            return 0;
        }
    }

    private int parseIntOrZero(String data) {
        try {
            return Integer.valueOf(data);
        } catch (NumberFormatException ne) {
            return 0;
        }
    }

    // 1: boolean, 2: int, 3: string, 4: float, 其他类型按 int 解析
    private Object parseValue(String value, int type) {
        Object rst = value;
        switch (type) {
            case 1:
                rst = parseBoolean(value);
                break;
            case 2:
                rst = parseIntOrZero(value);
                break;
            case 3:
                break;
            case 4:
                rst = parseFloatOrZero(value);
                break;
            default:
                rst = parseIntOrZero(value);
                break;
        }
        return rst;
    }

    private void setEffectiveTypeFromCode(int forceType) {
        // Only code 1 means FORCE; 0, -1 or any other code falls back to WEAK.
        switch (forceType) {
            case 0:
                effectiveType = EffectiveType.WEAK;
                break;
            case 1:
                effectiveType = EffectiveType.FORCE;
                break;
            default:
                effectiveType = EffectiveType.WEAK;
                break;
        }
    }

    public Object getAdapterValue() {
        return adapterValue;
    }

    public EffectiveType getEffectiveType() {
        return effectiveType;
    }

    public boolean isForceType() {
        return effectiveType == EffectiveType.FORCE;
    }

    /**
     * While the type code is still -1 the string is only stashed; once the type is known it is
     * parsed at once. For example, type 2 with "12" stores Integer 12, and with "x" stores 0.
     */
    public void setAdapterValue(String value) {
        if ((dataType == -1)) {
            rawValue = value;
        } else {
            adapterValue = parseValue(value, dataType);
        }
    }

    /**
     * Example: after setAdapterValue("1") with no type yet, setDataType(1) turns the stashed
     * string into Boolean true.
     */
    public void setDataType(int type) {
        dataType = type;
        // rawValue is cleared once parsed, so a later setDataType call keeps any value set since.
        if (rawValue != null) {
            adapterValue = parseValue(rawValue, dataType);
            rawValue = null;
        }
    }

    public void setEffectiveType(EffectiveType type) {
        effectiveType = type;
    }

    public void setForceType(int forceType) {
        setEffectiveTypeFromCode(forceType);
    }

    /**
     * Stores the object as given, with no parsing and regardless of dataType.
     */
    public void setValue(Object value) {
        adapterValue = value;
    }
}
