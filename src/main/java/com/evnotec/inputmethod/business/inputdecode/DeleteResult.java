/*
 * Int codes that say how a delete is resolved, from -1 (ignore) and 0 (full delete) up to 4 (no
 * delete).
 */
package com.evnotec.inputmethod.business.inputdecode;

public class DeleteResult {
	public static final int IGNORE = -1;///< 不操作
	public static final int EXECUTE_DELETE = 0;///< 执行完整删除操作
	public static final int UNDO_SELECTION = 1;///< 撤销选词
	public static final int CLEAR_CANDS = 2;///< 选后清状态全删
	public static final int CLEAR_SPELL = 3;///< 选前清空拼音
	public static final int NO_DELETE = 4;///< 不进行删除操作
}
