/*
 * Checks XMLTools.getText on a start tag. For a, it returns "one", leaving out the nested b's text
 * and the trailing " three". It also leaves the parser where one nextTag reaches the sibling d.
 */
package com.belravan.voyeurism.util;

import java.io.StringReader;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertEquals;

public class XMLToolsTest {

  @Test
  public void textSkipsNestedElements() throws Exception {
    XmlPullParser parser = new KXmlParser();
    parser.setInput(new StringReader("<r><a> one <b>two<c/></b> three</a><d>four</d></r>"));
    parser.nextTag();
    // Two nextTag calls move from the start of the document to r and then to a.
    parser.nextTag();
    assertEquals("one", XMLTools.getText(parser));
    parser.nextTag();
    assertEquals("four", XMLTools.getText(parser));
  }
}
