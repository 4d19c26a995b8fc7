/*
 * Maps a string code to a three-level permission setting: "0" forbids, "1" permits, and any other
 * non-empty value prompts.
 */
package com.evnotec.inputmethod.permission;

import android.text.TextUtils;

/** 权限类型 **/
public enum PermissionType {
    /** 禁止 **/
    FORBIDDEN,
    /** 提示 **/
    PROMPT,
    /** 允许 **/
    PERMIT;

    /**
     * 转换权限类型
     * @param desc
     * @return
     */
    public static PermissionType transferPermissionType(String desc) {
        // Null or empty input returns null rather than a constant, so callers must handle a null
        // result.
        if (TextUtils.isEmpty(desc)) {
            return null;
        }
        if (desc.equals("0")) {
            return FORBIDDEN;
        } else if (desc.equals("1")) {
            return PERMIT;
        } else {
            return PROMPT;
        }
    }
}
