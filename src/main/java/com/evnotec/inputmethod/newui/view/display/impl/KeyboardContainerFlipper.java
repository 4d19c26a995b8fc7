/*
 * Holds keyboard layout views in a ViewFlipper, adding each view once under a string key and
 * showing it by that key. addView records the key as current, and showLayoutUseAnima turns it into
 * a child index. addedKeys and the flipper's children are appended together, so a key's position
 * in the list matches its view's child index. The bounds given through setStyleAndDimens are kept
 * in a Rect returned by getSize.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.IKeyboardContainer;
import com.evnotec.inputmethod.newui.view.skin.LayoutDataGetter;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;

import java.util.ArrayList;

/**
 * title: 翻页容器
 * 
 */
public class KeyboardContainerFlipper extends ViewFlipper implements
		IKeyboardContainer {

	private String currentKey;
	// 所有已经显示的Key
	private ArrayList<String> addedKeys = new ArrayList<String>();
	private Rect size = new Rect();

	public KeyboardContainerFlipper(Context context) {
		super(context);
		LayoutDataGetter getter = SkinManager.getInstance()
				.getLayoutDataGetter();
		if (getter != null) {
			getter.getConfigInfo(Environment.getInstance()
					.isScreenLandscape());
		}

	}

	@Override
	public void addView(String key, View view) {
		currentKey = key;
		// The current key changes even when its view is already present, so repeated keys just
		// select the existing view.
		if (!addedKeys.contains(key)) {
			addedKeys.add(currentKey);
			this.addView(view);
		}
	}

	@Override
	public Rect getSize() {
		return size;
	}

	@Override
	public void removeAllViews(boolean forceClear) {
		// With forceClear false nothing is removed.
		if (forceClear) {// 强制移除
			addedKeys.clear();
			this.removeAllViews();
			currentKey = null;
		}
	}

	@Override
	public void setStyleAndDimens(StyleData style, DimensData dimen) {
		if (dimen != null) {
			// Rect edges come from position plus size, each cut to int: x 10.7 and width 100.5
			// give left 10 and right 111.
			size.set((int) dimen.getX(), (int) dimen.getY(),
					(int) (dimen.getX() + dimen.getWidth()),
					(int) (dimen.getY() + dimen.getHeight()));
		}
	}

	public void setAnimationListener(Animation.AnimationListener listener) {
	}

	public void showLayoutUseAnima(OnKeyActionListener.Direction direction) {
		switch (direction) {
		case LEFT:
			// Left and right both show the current key's view; other directions change nothing,
			// and nothing happens before any addView.
			if (currentKey != null) {
				setDisplayedChild(addedKeys.indexOf(currentKey));
			}
			break;
		case RIGHT:
			if (currentKey != null) {
				setDisplayedChild(addedKeys.indexOf(currentKey));
			}
			break;
		default:
			break;
		}
	}

	public void stopAnimation() {
		// Stops automatic flipping of the ViewFlipper.
		this.stopFlipping();
	}

	@Override
	public View getView() {
		// The container is itself the view to attach.
		return this;
	}
}
