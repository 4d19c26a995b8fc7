package com.evnotec.inputmethod.business.inputdecode;

/**
 * 候选词长按点击响应动作
 * 
 */
public enum CandidateLongPressHandleStatus {

	/**
	 * 恢复
	 */
	Recover,

	/**
	 * 删除
	 */
	Delete,

	/**
	 * 固定
	 */
	Remember,

	/**
	 * 无变化
	 */
	Unaltered,

	/**
	 * 关联联系人
	 */
	AttachContact
}
