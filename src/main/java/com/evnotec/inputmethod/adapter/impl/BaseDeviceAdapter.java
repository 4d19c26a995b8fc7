/*
 * Shared base for device adapters. It keeps the context, the ini path and an AdapterFileManager
 * built from the context. Subclasses fill mAdapterData in parserAdapterData and then prepare it in
 * initAdapterData. The constructor calls neither method, so each subclass picks the moment.
 */
package com.evnotec.inputmethod.adapter.impl;

import android.content.Context;

import com.evnotec.inputmethod.adapter.entity.data.BaseAdapterData;
import com.evnotec.inputmethod.adapter.interfaces.IDeviceAdapter;
import com.evnotec.inputmethod.adapter.manager.AdapterFileManager;

/**
 * 拓展功能设备适配模块。<br>
 */
public abstract class BaseDeviceAdapter<E, T> implements IDeviceAdapter<E, T> {

	/**
	 * 应用上下文对象
	 */
	protected Context mContext;

	/**
	 * 适配文件管理器
	 */
	protected AdapterFileManager mAdapterFileManager;

	/**
	 * 键盘协议文件的路径
	 */
	protected String mIniPath;

	/**
	 * 设备适配的数据对象
	 */
	protected BaseAdapterData mAdapterData = null;

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文
	 * @param iniPath
	 *            键盘协议文件的路径
	 */
	public BaseDeviceAdapter(Context context, String iniPath) {
		this.mContext = context;
		mAdapterFileManager = new AdapterFileManager(context);
		this.mIniPath = iniPath;
	}

	@Override
	public boolean isMatch() {
		// A parse that yields no data leaves this null, which is reported as no matching adapter.
		return mAdapterData != null;
	}
	
	/**
	 * 解析ini文件，生成适配数据
	 */
	protected abstract void parserAdapterData();

	/**
	 * 初始化适配数据
	 */
	protected abstract void initAdapterData();
	
}
