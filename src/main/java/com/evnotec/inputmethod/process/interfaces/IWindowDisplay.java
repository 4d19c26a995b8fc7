package com.evnotec.inputmethod.process.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * 窗口显示(多显)
 *
 */
public interface IWindowDisplay {
    /**
     * 显示设置界面的窗口
     */
    void showDialog(Context context, final Dialog dialog);
    
    /**
     * 当前窗口显示(多显)
     * @param context
     * @param setting
     */
    void startActivity(Context context, Class<?> setting);
    
    /**
     * 跳转第三方的窗口(多显)
     * @param context
     * @param parseUri
     */
    void startActivity(Context context, Intent parseUri);
}
