/*
 * Generic device adapter that maps input of type T to values of type E.
 */
package com.evnotec.inputmethod.adapter.interfaces;

/**
 * 类名：代表设备适配器的接口
 *
 */
public interface IDeviceAdapter<E, T> {

	E getMappingValue(T inputData);

	void update();

	boolean isMatch();

}
