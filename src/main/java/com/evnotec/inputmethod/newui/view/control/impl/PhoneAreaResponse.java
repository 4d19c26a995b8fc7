/*
 * Key area touch handler whose preprocessing never consumes an event, so onTouch handles every
 * touch itself.
 */
package com.evnotec.inputmethod.newui.view.control.impl;

import android.content.Context;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;

/**
 * 不对触摸事件做预处理的AreaResponse
 **/
public class PhoneAreaResponse extends AreaResponse {


    public PhoneAreaResponse(Context context, IArea area) {
        super(context, area);
    }

    @Override
    protected boolean preproccess(MotionEvent event) {
        return false;

    }
}
