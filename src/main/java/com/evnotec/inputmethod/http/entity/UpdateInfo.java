/*
 * Holds one application's update record: name, description, id, package name, size, version code
 * and version name. OperationResultFactory fills it from one JSON element and marks it successful.
 * HttpManager.downloadUpdate reads its version name and sends it to request that version.
 */
package com.evnotec.inputmethod.http.entity;

import com.netease.httpmodule.http.entity.BasicInfo;

public class UpdateInfo extends BasicInfo {

	private String mAppName;
	
	private String mDecription;
	
	private String mID;
	
	private String mPackageName;
	
	private String mSize;
	
	/**
	 * Stays 0 unless set; it is filled from the versionCode field after conversion from its string
	 * form.
	 */
	private int mVersionCode;
	
	private String mVersionName;
	
	public String getAppName() {
		return mAppName;
	}

	public String getDecription() {
		return mDecription;
	}

	public String getID() {
		return mID;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSize() {
		return mSize;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public void setDecription(String mDecription) {
		this.mDecription = mDecription;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}

	public void setVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}


}
