/*
 * Returns the assets-relative path "adapter/default.ini" only when the device model exactly equals
 * one listed entry; any other model gets null.
 */
package com.evnotec.inputmethod.adapter;

import com.evnotec.util.PhoneInfoUtils;

public class AdapterPathRouter {

    /**
     * 适用default适配的设备机型
     **/
    private final static String[] deviceModels = {"TW A8", "H989"};

    /**
     *
     * @return 获取相对于assets目录下的适配文件default.ini客户端的完整路径
     *
     */
    public final static String getAdapterPath() {
        for (String s : deviceModels) {
            if (s.equals(PhoneInfoUtils.getTelephoneModel())) {
                return "adapter/default.ini";
            }
        }
        return null;
    }

}
