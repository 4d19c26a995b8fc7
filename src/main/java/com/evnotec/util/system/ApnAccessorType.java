package com.evnotec.util.system;

/**
 * ApnManager compares these constant names, through toString(), with APN names. Renaming a
 * constant changes what matches.
 */
public enum ApnAccessorType {
	/**
	 * wifi网络
	 */
	wifi,

	/**
	 * 中国移动cmwap网络
	 */
	cmwap,

	/**
	 * 中国电信ctwap网络
	 */
	ctwap,

	/**
	 * 中国联通uniwap网络
	 */
	uniwap,

	/**
	 * 中国移动cmnet网络
	 */
	cmnet,

	/**
	 * 中国联通uninet网络
	 */
	uninet,

	/**
	 * 中国电信ctnet网络
	 */
	ctnet,

	/**
	 * 其他3g net网络
	 */
	g3net,

	/**
	 * 其他3g wap网络
	 */
	g3wap,
}
