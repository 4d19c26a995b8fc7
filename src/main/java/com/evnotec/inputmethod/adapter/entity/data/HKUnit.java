package com.evnotec.inputmethod.adapter.entity.data;

/**
 * <p>
 * 与按键操作产生码相关的一般细节
 * </p>
 * <p>
 * 这个实体是硬件适配器中最基本的单元
 * </p>
 * <p>
 * 设计之初看重点是区分一般操作和组合操作，同时有又区分是操作、设置、功能、数据,最后其实质是要确定操作的相关内容
 * <p>
 * 
 * <ul>
 * <li>操作
 * <ul>
 * <li>PK</li>
 * </ul>
 * </li>
 * <li>设置
 * <ul>
 * <li>输入法事先设置的切换，硬件键盘的设置</li>
 * </ul>
 * </li>
 * <li>功能
 * <ul>
 * <li>输入法的常规功能，如 英文的最爱符号</li>
 * </ul>
 * </li>
 * <li>数据
 * <ul>
 * </ul>
 * </li>
 * </ul>
 * 
 * 
 */
public class HKUnit {

	/** 判断设置是否存在值 */
	private boolean exist;

	/** 映射码 */
	private Object mapValue;

	/**
	 * The int is boxed, so getMapValue returns an Integer.
	 */
	public HKUnit(int mapCode, boolean isExist) {
		this.mapValue = mapCode;
		this.exist = isExist;
	}

	/**
	 * Check isExist first; a lookup that finds nothing leaves this null.
	 */
	public Object getMapValue() {
		return mapValue;
	}

	/** 当值存在时为true，不存在时为false */
	public boolean isExist() {
		return exist;
	}

	public void setIsExist(boolean isExist) {
		this.exist = isExist;
	}

	public void setMapValue(Object mapValue) {
		this.mapValue = mapValue;
	}
	/**
	 * Starts with exist false and a null map value.
	 */
	public HKUnit() {
		super();
	}

}
