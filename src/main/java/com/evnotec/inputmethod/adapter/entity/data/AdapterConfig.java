package com.evnotec.inputmethod.adapter.entity.data;

/**
 * @function 描述适配器的配置文件
 * @categories 适配器实体
 *
 */
public class AdapterConfig {
	/**
	 * Compared case-insensitively with the first model entry by isDefault.
	 */
	public static final String DEFALUT_CONFIG = "default";
	private int[] suitRegion;// 适用区域
	private boolean suitAll = false;// 适用所有区域
	private int type;// 配置类型
	private String resPath; // 适配器资源文件路径
	private String[] telephoneMessage;// 适配的机型,"default"为默认
	private int suppImeVersion;// 支持的输入法版本
	private float filesVersion;// 资源文件版本号
	private String tag;

	/**
	 * 检测其有效性，当前总是有效
	 * 
	 * @param isSimpleCheck
	 *            是否简单检测
	 * @return true
	 */
	public boolean isValid(boolean isSimpleCheck) {
		// The argument is ignored, so every config reads as valid.
		return true;
	}

	/**
	 * @function 获取资源文件版本号
	 * @return
	 */
	public float getFilesVersion() {
		return filesVersion;
	}

	/**
	 * @function 获取布局资源文件路径
	 * @return
	 */
	public String getResPath() {
		return resPath;
	}

	public int[] getSuitRegion() {
		return suitRegion;
	}

	public int getSuppImeVersion() {
		return suppImeVersion;
	}

	/**
	 * 获取配置文件tag
	 * 
	 * @return
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @function 获取布局文件适配的机型号
	 * @return
	 */
	public String[] getTelephoneMessage() {
		// Returns the stored array itself, so changes made by the caller show up here.
		return telephoneMessage;
	}

	/**
	 * 获取布局文件适配的机型个数，未设置时为0
	 */
	public int getTelephoneMessageSize() {
		return telephoneMessage == null ? 0 : this.telephoneMessage.length;
	}

	public int getType() {
		return type;
	}

	/**
	 * @function 是否适配任意机型；
	 * @return boolean
	 */
	public boolean isAnyModel() {
		// True when no model list is set or it holds exactly one entry that is the default marker.
		return telephoneMessage == null
				|| (telephoneMessage.length == 1 && DEFALUT_CONFIG.equalsIgnoreCase(telephoneMessage[0]));
	}

	/**
	 * 
	 * @function 是否默认配置布局文件
	 * @return
	 */
	public boolean isDefault() {
		// Only the first entry is checked. A null first entry would throw on equalsIgnoreCase.
		if (telephoneMessage != null && telephoneMessage.length != 0) {
			return telephoneMessage[0].equalsIgnoreCase(DEFALUT_CONFIG);
		}
		return false;
	}

	/**
	 * 适配所有区域
	 * 
	 * @return
	 */
	public boolean isSuitAll() {
		return suitAll;
	}

	/**
	 * @function 设置资源文件版本号
	 */
	public void setFilesVersion(float filesVersion) {
		this.filesVersion = filesVersion;
	}

	/**
	 * @function 设置布局资源文件路径
	 */
	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public void setSuit(int isSuitAll) {
		// Any nonzero code means all regions; only 0 clears it.
		this.suitAll = isSuitAll == 0 ? false : true;
	}

	public void setSuitRegion(int[] suitRegion) {
		this.suitRegion = suitRegion;
	}

	public void setSuppImeVersion(int suppImeVersion) {
		this.suppImeVersion = suppImeVersion;
	}

	/**
	 * 设置配置文件tag
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @function 设置布局文件适配的机型号
	 */
	public void setTelephoneMessage(String[] telephoneMessage) {
		this.telephoneMessage = telephoneMessage;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void updateResPath(String path) {
		// Same effect as setResPath.
		this.resPath = path;
	}

}
