package com.evnotec.util.system;

/**
 * Selects which kind of APN ApnManager looks up or inserts.
 */
public enum APNType {
	/**
	 * NET类型
	 */
	NET,
	/**
	 * WAP类型
	 */
	WAP
}
