/*
 * Contract for installing a device adapter, checking its state and fetching it.
 */
package com.evnotec.inputmethod.adapter.interfaces;

/**
 * 类名：AdapterService 描述：适配器服务的接口，提供适配器的安装、状态检查和获取 输入：无 输出：无
 */
public interface AdapterService {

	void installAdapterService();

	IDeviceAdapter getAdapter();

	int checkAdapter();
}
