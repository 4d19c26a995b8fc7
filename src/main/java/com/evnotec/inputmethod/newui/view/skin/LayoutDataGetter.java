/*
 * Extends image lookup with the layout data a keyboard view needs: composing data per skin, config
 * and primary layout data per orientation, and layout data chosen either by input mode or by file
 * name.
 */
package com.evnotec.inputmethod.newui.view.skin;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.LayoutPrimaryDataSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;

public interface LayoutDataGetter extends ImageDataGetter {
	ComposingData getComposingData(String skin, boolean min);

	ConfigInfo getConfigInfo(boolean isLand);

	LayoutData getLayoutData(InputMode inputMode, boolean isLad);

	LayoutData getLayoutData(String fileName, boolean isLand);

	LayoutPrimaryDataSet getLayoutPrimaryDataSet(boolean isLand);
}
