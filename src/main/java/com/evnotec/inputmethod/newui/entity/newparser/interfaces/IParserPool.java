package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

/**
 * Cache of parsed objects addressed by an int and a string name.
 */
public abstract interface IParserPool {
	public abstract void clearCache();

	public abstract void clearCache(boolean paramBoolean);

	public abstract Object getData(int paramInt, String paramString,
			boolean paramBoolean);

	public abstract void setData(int paramInt, String paramString,
			Object paramObject, boolean paramBoolean);
}
