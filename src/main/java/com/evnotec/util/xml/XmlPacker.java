/*
 * Turns an XmlElement tree into an XML string with Android's XmlSerializer. pack writes to a
 * StringWriter, emits the declaration and hands the root to writeElement, which recurses
 * depth-first. Each element is written as start tag, attributes, text, children and end tag. Any
 * serializer failure or null failure makes pack return null.
 */
package com.evnotec.util.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class XmlPacker {

  private static void writeElement(XmlSerializer serializer,
      XmlElement xmlElement) throws IOException {
    String tagName = xmlElement.getName();
    String value = xmlElement.getValue();
    LinkedHashMap<String, XmlAttribute> properties = xmlElement.getAttributes();
    LinkedHashMap<String, List<XmlElement>> subElements = xmlElement.getSubElements();
    serializer.startTag(null, tagName);
    /** 设置Attribute的值 **/
    if (properties != null && properties.size() > 0) {
      Set<String> keys = properties.keySet();
      for (String key : keys) {
        XmlAttribute pro = properties.get(key);
        // An attribute whose entry, name or value is null is skipped rather than written.
        if (pro == null || pro.getValue() == null || pro.getName() == null) {
          continue;
        }
        serializer.attribute(null, pro.getName(), pro.getValue());
      }
    }
    /** 设置Text的值 **/
    if (value != null) {
      serializer.text(value);
    }
    // Children come out grouped by name, in the order each name was first added, so adding a, b, a
    // yields a, a, b. Text is always written before them.
    if (subElements != null && subElements.size() > 0) {
      Set<String> keys = subElements.keySet();
      for (String key : keys) {
        List<XmlElement> elements = subElements.get(key);
        if (elements == null || elements.size() <= 0)
          continue;
        for (XmlElement element : elements) {
          writeElement(serializer, element);
        }
      }
    }
    serializer.endTag(null, tagName);
  }

  /**
   * 打包xml文件
   * 
   * @param doc
   * @return String xml文件
   */
  public static String pack(XmlDoc doc) {
    StringWriter writer = new StringWriter();
    XmlSerializer serializer = Xml.newSerializer();
    try {
      serializer.setOutput(writer);
      serializer.startDocument("utf-8", true);
      /** 添加节点 **/
      XmlElement rootElement = doc.getRoot();
      // A null doc or root ends in a NullPointerException, which is caught below, so the result is
      // null.
      writeElement(serializer, rootElement);
      serializer.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return null;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (NullPointerException e) {
      e.printStackTrace();
      return null;
    }
    return writer.toString();
  }

}
