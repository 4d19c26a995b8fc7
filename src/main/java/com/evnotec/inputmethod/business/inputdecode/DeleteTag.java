/*
 * Int tags 0 to 3 that name the phase of a delete key event.
 */
package com.evnotec.inputmethod.business.inputdecode;

public class DeleteTag {
	public static final int HANDLE = 0;///< 其它对结果的处理
	public static final int PRESS = 1;///< 抬起
	public static final int RELEASE = 2;///< 按住
	public static final int REPEAT = 3;///< 重复
}
