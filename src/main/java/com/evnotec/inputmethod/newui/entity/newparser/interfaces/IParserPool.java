/*
 * Cache of values addressed by an integer index and a string key, with an isAttachs flag passed on
 * every call and on one clearCache overload.
 */
package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

public abstract interface IParserPool {
	public abstract void clearCache();

	public abstract void clearCache(boolean isAttachs);

	public abstract Object getData(int index, String sKey,
			boolean isAttachs);

	public abstract void setData(int index, String sKey,
			Object value, boolean isAttachs);
}
