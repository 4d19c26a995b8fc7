/*
 * Chooses the IInputLayout implementation from the SDK level reported by Environment. Levels below
 * ECLAIR get single-touch InputLayoutNormal. Levels below FROYO get the mask-based multi-touch
 * variant. All later levels get the variant that uses the newer MotionEvent accessors.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.os.Build;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.process.Environment;

public class InputLayoutFactory {

	public static IInputLayout createInputLayoutInstance(Context context,
			OnActionDespatchListener hub, OnViewFocusChangeListener focus) {
		int sdkVersion = Environment.getInstance().getSdkVersion();
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			return new InputLayoutNormal(context, hub, focus);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			return new InputLayoutMultiTouchSdk5(context, hub, focus);
		} else {
			return new InputLayoutMultiTouchSdk8(context, hub, focus);
		}
	}

}
