/*
 * Gives BaseContainer the IKeyboardContainer type, returning itself as the ViewGroup.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evnotec.inputmethod.newui.view.display.interfaces.IKeyboardContainer;

public class KeyboardContainer extends BaseContainer implements IKeyboardContainer {

	public KeyboardContainer(Context context) {
		super(context);
	}
	
	@Override
	public void removeAllViews(boolean isSwitch) {
		removeAllViews();
	}

	@Override
	public ViewGroup getView() {
		return this;
	}

	@Override
	public void addView(String inputLayoutTag, View v) {
	}

}
