/*
 * Helpers for a pull parser sitting on a start tag: skip moves past the whole element, and getText
 * collects its direct text, calling skip so nested children are stepped over.
 */
package com.belravan.voyeurism.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XMLTools {

    // Skips the current element, including all nested elements.
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        // Ends on the matching end tag; <a><b/></a> takes depth 1, 2, 1, 0.
        for (int depth = 1; depth > 0; ) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    // Returns the first trimmed text of the current element, ignoring nested elements.
    public static String getText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = null;
        loop:
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    skip(parser);
                    break;
                case XmlPullParser.TEXT:
                    if (text == null) {
                        // Text after the first piece, such as after a nested child, is dropped.
                        text = parser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Nested end tags are consumed by skip, so this one closes the current
                    // element.
                    break loop;
            }
        }
        return (text != null) ? text.trim() : "";
    }
}
