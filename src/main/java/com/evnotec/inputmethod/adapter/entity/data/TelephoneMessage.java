/*
 * Carries device identification (model, SDK level, brand, fingerprint, manufacturer, product, code
 * name, incremental and release) plus a valid flag. setMsgList fills it from an array of strings
 * in that fixed order and sets valid from the array's length and from whether the SDK field
 * parses.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import android.text.TextUtils;

/**
 * 
 * @function 描述手机型号信息
 *           <ul>
 *           mModel;//手机型号
 *           </ul>
 *           <ul>
 *           mSDKInt; //SDK版本号
 *           </ul>
 *           <ul>
 *           mBrand; //品牌ID
 *           </ul>
 *           <ul>
 *           mFingerprint; //本版唯一标识
 *           </ul>
 *           <ul>
 *           mManufacturer;//厂商
 *           </ul>
 *           <ul>
 *           mProduct; //品名
 *           </ul>
 *           <ul>
 *           mCodeName;//代码名称
 *           </ul>
 *           <ul>
 *           mIncremental;//内部名称
 *           </ul>
 *           <ul>
 *           mRelease; //系统版本
 *           </ul>
 * @categories 适配器实体
 * 
 */
public class TelephoneMessage {
	/**
	 * Number of fields setMsgList expects, matching the nine indices it reads.
	 */
	private final int msgFieldCount = 9;

	private String model;// 手机型号
	private int sdkInt; // SDK版本号
	private String brand; // 品牌ID
	private String fingerprint; // 本版唯一标识
	private String manufacturer;// 厂商
	private String product; // 品名
	private String codeName;// 代码名称
	private String incremental;// 内部名称
	private String release;// 系统版本
	/**
	 * False until setMsgList runs; the constructors and the single-field setters do not change it.
	 */
	private boolean valid;

	public TelephoneMessage() {

	}

	/**
	 * Leaves valid false, so an instance built this way reports invalid until setMsgList is
	 * called.
	 */
	public TelephoneMessage(String mModel, int mSDKInt) {
		this.model = mModel;
		this.sdkInt = mSDKInt;
	}

	public String getBrand() {
		return brand;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public String getIncremental() {
		return incremental;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getProduct() {
		return product;
	}

	public String getRelease() {
		return release;
	}

	public int getSDKInt() {
		return sdkInt;
	}

	public boolean isValid() {
		return valid;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public void setIncremental(String incremental) {
		this.incremental = incremental;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * 
	 * @param mModel
	 *            手机型号
	 */
	public void setModel(String mModel) {
		this.model = mModel;
	}

	public void setMsgList(String[] modelMsgArray) {
		// A one-element array counts as valid but sets no field, not even the model.
		if (modelMsgArray.length == 1) {
			this.valid = true;
			return;
		} else if (modelMsgArray.length != msgFieldCount) {
			this.valid = false;
			return;
		}
		// Index 0 is stored untrimmed while indices 2 to 8 are trimmed, and a null element among
		// those throws NullPointerException.
		this.setModel(modelMsgArray[0]);
		try {
			// A blank SDK field becomes 0; for example " 19 " trims to 19, while "abc" makes valid
			// false and returns with only the model already set.
			this.setSDKInt(TextUtils.isEmpty(modelMsgArray[1].trim()) == false ? Integer.valueOf(modelMsgArray[1].trim()) : 0);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.valid = false;
			return;
		}
		this.setBrand(modelMsgArray[2].trim());
		this.setFingerprint(modelMsgArray[3].trim());
		this.setManufacturer(modelMsgArray[4].trim());
		this.setProduct(modelMsgArray[5].trim());
		this.setCodeName(modelMsgArray[6].trim());
		this.setIncremental(modelMsgArray[7].trim());
		this.setRelease(modelMsgArray[8].trim());
		this.valid = true;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	/**
	 * 
	 * @param mSDKInt
	 *            SDK版本号
	 */
	public void setSDKInt(int mSDKInt) {
		this.sdkInt = mSDKInt;
	}

	@Override
	public String toString() {
		return "TelephoneMessage [mModel=" + model + ", mSDKInt=" + sdkInt + ", mBrand=" + brand + ", mFingerprint=" + fingerprint
				+ ", mManufacturer=" + manufacturer + ", mProduct=" + product + ", mCodeName=" + codeName
				+ ", mIncremental=" + incremental + ", mRelease=" + release + "]";
	}
}
