/*
 * Indexed read access to cached items, plus their count, for list drawing.
 */
package com.evnotec.inputmethod.newui.view.draw.interfaces;

/**
 * 主要用于List绘制单元项时的高速缓存的获取
 * 
 *
 */
public interface ListCache<T> {

	T get(int position);

	int size();

}
