/*
 * Collects file-reading failures as bit flags in one int, so a single holder can carry several
 * codes from a chain of reader calls.
 */
package com.evnotec.util.ini;

/**
 * 读取属性文件的错误类型
 *
 *
 */
public class PropFileReadErrorInfo {
	
	/**
	 * Codes are only ever ORed in and never cleared, so one holder reused across reads accumulates
	 * every failure.
	 */
	private int errorCode;
	
	/**
	 * Zero, so adding it leaves the code unchanged; a holder whose code is still zero has recorded
	 * no failure.
	 */
	public static final int ERROR_OK = 0;
	public static final int ERROR_PATH_EMPTY = 1;
	/**
	 * Each code doubles the previous one, giving 1, 2, 4, 8, 16, 32, 64 and 128, so each is a
	 * distinct bit that can be tested with a bitwise AND.
	 */
	public static final int ERROR_FILE_NOT_EXIST = ERROR_PATH_EMPTY << 1;
	public static final int ERROR_FILE_OPEN_STREAM_ERROR = ERROR_FILE_NOT_EXIST << 1;
	public static final int ERROR_ASSETS_CONTEXT_NULL = ERROR_FILE_OPEN_STREAM_ERROR << 1;
	public static final int ERROR_ASSETS_OPEN_STREAM_ERROR = ERROR_ASSETS_CONTEXT_NULL << 1;
	public static final int ERROR_INPUT_STREAM_NULL = ERROR_ASSETS_OPEN_STREAM_ERROR << 1;
	public static final int ERROR_UNSUPPORT_ENCODING = ERROR_INPUT_STREAM_NULL << 1;
	public static final int ERROR_PARSE_ERROR = ERROR_UNSUPPORT_ENCODING << 1;
	
	public void addErrorCode(int ec) {
		errorCode |= ec;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
}
