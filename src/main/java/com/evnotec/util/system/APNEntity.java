/*
 * Holds one access-point record as plain mutable fields. ApnManager fills it from a telephony
 * carriers cursor or from the active network, and then reads it back in its validity checks.
 */
package com.evnotec.util.system;

public class APNEntity {
	/**
	 * Row id of the record. It is -1 when built with the no-argument constructor, and stays -1 for
	 * records that ApnManager builds from the active network.
	 */
	private int id;
	private String apn;
	private String name;
	private String proxy;
	/**
	 * Kept as text, so checks such as comparing against "80" are plain string equality; "080"
	 * would not match.
	 */
	private String port;
	private String user;
	private String password;

	private String type;
	private String mcc;
	private String mnc;
	private String mmsProxy;
	private String mmsPort;

	/**
	 * Delegates to the full constructor with every string null and id -1, and callers then fill
	 * fields through the setters. Note that the argument order there is name, apn, id.
	 */
	public APNEntity() {
		this(null, null, -1, null, null, null, null, null, null, null, null,
				null);
	}

	public String getApn() {
		return apn;
	}

	public int getId() {
		return id;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public String getMnc() {
		return mnc;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public String getProxy() {
		return proxy;
	}

	public String getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public void setApn(final String apn) {
		this.apn = apn;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setMcc(final String mcc) {
		this.mcc = mcc;
	}

	public void setMmsPort(final String mmsPort) {
		this.mmsPort = mmsPort;
	}

	public void setMmsProxy(final String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public void setMnc(final String mnc) {
		this.mnc = mnc;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setPort(final String port) {
		this.port = port;
	}

	public void setProxy(final String proxy) {
		this.proxy = proxy;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setUser(final String user) {
		this.user = user;
	}

	/**
	 * Arguments come in the order name, apn, id, then the rest, which differs from the field
	 * declaration order. Positional calls must follow this signature, not the field list.
	 */
	public APNEntity(final String name, final String apn, final int id,
			final String proxy, final String port, final String user,
			final String password, final String type, final String mcc,
			final String mnc, final String mmsProxy, final String mmsPort) {
		super();
		this.name = name;
		this.apn = apn;
		this.id = id;
		this.proxy = proxy;
		this.port = port;
		this.user = user;
		this.password = password;
		this.type = type;
		this.mcc = mcc;
		this.mnc = mnc;
		this.mmsProxy = mmsProxy;
		this.mmsPort = mmsPort;
	}
}
