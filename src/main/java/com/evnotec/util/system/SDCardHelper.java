package com.evnotec.util.system;

import android.os.Environment;

/**
 * 外部存储
 */
public class SDCardHelper {
    /**
     * 外部存储根目录的路径（不带结尾分隔符）
     */
    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
