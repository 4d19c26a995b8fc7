package com.evnotec.util.xml;

/**
 * Plain name/value pair. Either part may be null, and XmlPacker leaves the attribute out when one
 * is.
 */
public class XmlAttribute {

	private String name;

	private String value;

	public XmlAttribute(String name, String value) {
		setName(name);
		setValue(value);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
