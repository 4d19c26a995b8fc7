/*
 * Common adapter fields (target device name and id, adapter version and the hardware-keyboard
 * adaptation tip) kept through plain accessors; HKAdapterData extends it with key maps, layout and
 * keyboard data.
 */
package com.evnotec.inputmethod.adapter.entity.data;

/**
 * 适配器基础数据
 *
 */
public class BaseAdapterData {
	/** 适用的设备名称 */
	private String deviceName;

	/** 适用的设备Id */
	private String deviceId;

	/** 适配器版本号 */
	private int adapterVersion;

	/** 硬件键盘是否适配提示 */
	private String adapterTip;

	public String getAdapterTip() {
		return adapterTip;
	}

	public int getAdapterVersion() {
		return adapterVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setAdapterTip(String mAdapterTip) {
		this.adapterTip = mAdapterTip;
	}

	public void setAdapterVersion(int mAdapterVersion) {
		this.adapterVersion = mAdapterVersion;
	}

	public void setDeviceId(String mDeviceId) {
		this.deviceId = mDeviceId;
	}

	public void setDeviceName(String mDeviceName) {
		this.deviceName = mDeviceName;
	}

}
