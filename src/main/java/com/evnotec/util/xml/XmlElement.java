package com.evnotec.util.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Children are grouped by tag name, in the order each name first appears. Siblings a, b, a
 * therefore come back as a, a, b.
 */
public class XmlElement {

	private String name;

	private String value;

	private LinkedHashMap<String, XmlAttribute> attributes = new LinkedHashMap<String, XmlAttribute>();

	private LinkedHashMap<String, List<XmlElement>> subElements = new LinkedHashMap<String, List<XmlElement>>();

	public XmlElement(String name) {
		this.name = name;
	}

	/**
	 * A second attribute with the same name replaces the first but keeps the first one's position.
	 */
	public XmlAttribute addAttribute(String name, String value) {
		XmlAttribute prop = new XmlAttribute(name, value);
		attributes.put(name, prop);
		return prop;
	}

	/**
	 * 增加xmlElement ；key 是 xmlelement 的name
	 * 
	 * @param name
	 * @return XmlElement
	 */
	public XmlElement addSubElement(String name) {
		XmlElement element = new XmlElement(name);
		List<XmlElement> elements = subElements.get(name);
		if (elements == null) {
			// Copy-on-write, so removing a child while a loop walks the same list does not throw.
			elements = new CopyOnWriteArrayList<XmlElement>();
			elements.add(element);
		} else {
			elements.add(element);
		}
		subElements.put(name, elements);
		return element;
	}

	public XmlAttribute getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * @return the attributes
	 */
	public LinkedHashMap<String, XmlAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return List<XmlElement>
	 */
	public List<XmlElement> getSubElement(String key) {
		return subElements.get(key);
	}

	/**
	 * @return the subElements
	 */
	public LinkedHashMap<String, List<XmlElement>> getSubElements() {
		return subElements;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param key
	 * @return XmlAttribute
	 */
	public XmlAttribute removeAttribute(String key) {
		return attributes.remove(key);
	}

	/**
	 * key 为 xmlelement的 name
	 * 
	 * @param key
	 * @return List<xmlelement>
	 */
	public List<XmlElement> removeSubElement(String key) {
		return subElements.remove(key);
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 删除指定的子节点
	 * 
	 * @param element
	 * @return boolean 若删除成功，返回true
	 */
	public boolean removeSubElement(XmlElement element) {
		if (element == null)
			return false;
		// Matched by reference, since XmlElement does not override equals. The list stays under
		// its name even when it becomes empty.
		List<XmlElement> subElements = getSubElement(element.getName());
		if (subElements == null || subElements.isEmpty()) {
			return false;
		}
		return subElements.remove(element);
	}
}
