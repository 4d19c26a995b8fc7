/*
 * Loads an adapter configuration INI file and parses it into a BaseAdapterData. The path and
 * isAsset flag go straight to IniFile, and the file goes to a single AdapterParserManager with no
 * global properties. A null parser result, such as for a file without a Key_Mapping section, is
 * returned unchanged.
 */
package com.evnotec.inputmethod.adapter.manager;

import android.content.Context;

import com.evnotec.inputmethod.adapter.entity.data.BaseAdapterData;
import com.evnotec.inputmethod.newui.view.skin.IniFile;

/**
 * 类名：AdapterFileManager 描述：盲人助手配置文件的管理类 输入：AdapterFile配置文件 输出：BaseAdapterData配置文件内容的实体类
 *
 */
public class AdapterFileManager {

	private Context context;
	private AdapterParserManager parserManager;

	public AdapterFileManager(Context context) {
		this.context = context;
		parserManager = new AdapterParserManager();
	}

	private BaseAdapterData loadAdapterData(String path, boolean isAsset) {
		IniFile adapterFile = new IniFile(context, path, isAsset);
		return parserManager.getIniAdapterData(adapterFile, null);
	}

	public BaseAdapterData parseAdapterFile(String path, boolean isAsset) {
		return loadAdapterData(path, isAsset);
	}
}
