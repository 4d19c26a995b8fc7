/*
 * Hard-keyboard adapter: its constructor parses the ini file at once through the file manager, and
 * its getters cast the stored data to HKAdapterData and delegate to it. None of the getters checks
 * for null, so they need isExistAdapter() to return true first.
 */
package com.evnotec.inputmethod.adapter.impl.hardkeyboard;

import android.content.Context;

import com.evnotec.inputmethod.adapter.entity.data.AdapterKeyboard;
import com.evnotec.inputmethod.adapter.entity.data.HKAdapterData;
import com.evnotec.inputmethod.adapter.entity.data.HKInputData;
import com.evnotec.inputmethod.adapter.entity.data.HKUnit;
import com.evnotec.inputmethod.adapter.impl.BaseDeviceAdapter;
import com.evnotec.inputmethod.adapter.interfaces.HKAdapterDataGetter;
import com.evnotec.util.log.Logging;

/**
 * 硬键盘拓展输入体系支持类
 */
public class HKAdapter extends BaseDeviceAdapter<HKUnit, HKInputData>
		implements HKAdapterDataGetter {
	private static final String TAG = "HKAdapter";

	public HKAdapter(Context context, String iniPath) {
		super(context, iniPath);
		// Parsing must come first, because mAdapterData is null until parserAdapterData has run.
		parserAdapterData();
		initAdapterData();
	}

	@Override
	protected void parserAdapterData() {
		mAdapterData = mAdapterFileManager.parseAdapterFile(mIniPath, true);
		Logging.i(TAG, "mAdapterData: " + mAdapterData);
	}

	@Override
	protected void initAdapterData() {

	}

	@Override
	public HKUnit getMappingValue(HKInputData t) {
		HKAdapterData adapterData = (HKAdapterData) mAdapterData;
		return adapterData.getMapCode(t);
	}

	@Override
	public void update() {

	}

	@Override
	public boolean isExistAdapter() {
		// True only when the parse in the constructor produced data.
		return isMatch();
	}

	@Override
	public AdapterKeyboard getAdapterKeyboard() {
		HKAdapterData adapterData = (HKAdapterData) mAdapterData;
		return adapterData.getAdapterKeyboard();
	}

	@Override
	public String getAdapterToast() {
		HKAdapterData adapterData = (HKAdapterData) mAdapterData;
		return adapterData.getHardKeyboardTip();
	}

}
