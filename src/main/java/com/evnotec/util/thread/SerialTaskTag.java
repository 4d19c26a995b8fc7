/*
 * Tags that split serial work into separate ordered lanes, one per constant.
 */
package com.evnotec.util.thread;

public enum SerialTaskTag {
	/**
	 * 数据库
	 */
	eDB,
	/**
	 * 发送输入数据
	 */
	eSend;
}
