/*
 * Provides one shared data pool, created on the first getInstance call, so every caller reads and
 * writes the same cached entries.
 */
package com.evnotec.inputmethod.newui.entity.newparser.pool;

/**
 * 布局文件解析中已经加载成功的数据池
 */
public class LayoutParserDataPool extends AbsParserDataPool {
	private static LayoutParserDataPool mInstance = null;

	private LayoutParserDataPool() {
	}

	public static LayoutParserDataPool getInstance() {
		if (mInstance == null) {
			mInstance = new LayoutParserDataPool();
		}
		return mInstance;
	}

}
