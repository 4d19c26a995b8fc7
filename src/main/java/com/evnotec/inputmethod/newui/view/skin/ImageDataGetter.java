/*
 * Looks up a Drawable for a skin name and a min flag.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.graphics.drawable.Drawable;

public interface ImageDataGetter {
	Drawable getImage(String skin, boolean min);
}
