/*
 * Builds an XmlDoc tree from an XML string with Android's pull parser. At the first start tag,
 * parse creates the root and passes control to parseElement. parseElement reads the element's
 * attributes, then consumes events up to its own end tag, recursing for each nested start tag. A
 * parse error returns null, while an I/O or null failure returns the partly built document.
 */
package com.evnotec.util.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

  private static void parseAttributes(XmlPullParser parser,
      XmlElement xmlElement) {
    /** 设置attributes的值 **/
    int count = parser.getAttributeCount();
    // Must run while the parser sits on the start tag, because getAttributeCount reads that tag's
    // attributes.
    for (int i = 0; i < count; i++) {
      String name = parser.getAttributeName(i);
      String aValue = parser.getAttributeValue(i);
      xmlElement.addAttribute(name, aValue);
    }
  }

  private static void parseElement(XmlPullParser parser, XmlElement xmlElement)
      throws IOException, XmlPullParserException {
    parseAttributes(parser, xmlElement);
    /** 进入下一个元素并触发相应事件 **/
    int eventType = parser.next();
    String tagName;
    boolean hasText = false;
    // Nested elements consume their own end tags in the recursive call, so the first END_TAG seen
    // here is this element's. For <a><b/>x</a>, b returns at </b> and the loop stops at </a>.
    while (eventType != XmlPullParser.END_TAG) {
      switch (eventType) {
      case XmlPullParser.START_TAG:
        tagName = parser.getName();
        XmlElement subXmlElement = xmlElement.addSubElement(tagName); /** 子xmlElement **/
        parseElement(parser, subXmlElement);
        break;
      case XmlPullParser.TEXT:
        String text = parser.getText();
        // Each text event overwrites the previous one, except that a whitespace-only chunk does
        // not replace text that is kept already.
        if (!hasText || !parser.isWhitespace()) {
          // With mixed content only the last non-whitespace chunk stays, so <a>p<b/>q</a> keeps q.
          xmlElement.setValue(text);
          hasText = !parser.isWhitespace();
        }
      }
      eventType = parser.next();
    }
  }

  /**
   * 解析xml文件
   * 
   * @param xmlData
   * @return XmlDoc xml文件
   */
  public static XmlDoc parse(String xmlData) {
    XmlDoc xmlDoc = new XmlDoc();
    XmlPullParser parser = Xml.newPullParser(); // pull parser实例化
    // This runs before the try, so a null xmlData throws out of parse instead of being caught.
    InputStream is = new ByteArrayInputStream(xmlData.getBytes());
    try {
      /** 设置输入流，指定编码方式 **/
      parser.setInput(is, "utf-8");
      /** 获取初始事件类型 **/
      int eventType = parser.getEventType();
      String tagName;
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          break;
        case XmlPullParser.START_TAG:
          tagName = parser.getName();
          xmlDoc.addRoot(tagName);/** 第一个元素 **/
          parseElement(parser, xmlDoc.getRoot());
          break;
        case XmlPullParser.END_TAG:
          break;
        }
        /** 进入下一个元素并触发相应事件 **/
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
      // On a parse error, no document is returned.
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return xmlDoc;
  }

}
