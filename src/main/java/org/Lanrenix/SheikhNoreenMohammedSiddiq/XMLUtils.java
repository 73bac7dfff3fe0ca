/*
 * Two static helpers for pull-parsing feed elements whose content may hold loose markup.
 * safeNextText walks parser events and rebuilds nested tags as text, counting depth to find the
 * element's own end tag. getAttributeValueIgnoreCase scans the attributes of the current tag. Both
 * return "" rather than null.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Helpers for reading feeds with an XmlPullParser.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Reads the content of the element whose start tag the parser is on, like nextText(), but
     * without failing on child elements: markup inside the element, such as unescaped HTML in a
     * description, is kept as tags in the returned text. CDATA text is included.
     * The parser is left on the element's end tag.
     *
     * @return the content, "" if there is none; never null.
     */
    public static String safeNextText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // On any other event nothing is consumed and the parser stays where it is.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // The count includes the starting element, and the loop ends when that element's own end
        // tag brings it to 0. Example: <description>Hi <b>there</b></description> gives "Hi
        // <b>there</b>".
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                // Text is appended as the parser delivers it, with entities already resolved, and
                // is not escaped again; only attribute values are.
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
                // An empty element such as <br/> is reported as a start and an end event, so it
                // comes back as "<br></br>".
                text.append('<').append(parser.getName());
                for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
                    text.append(' ').append(parser.getAttributeName(i)).append("=\"")
                            .append(escapeAttribute(parser.getAttributeValue(i))).append('"');
                }
                text.append('>');
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
                if (depth > 0) {
                    text.append("</").append(parser.getName()).append('>');
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // A document that ends early stops the loop here instead of reading past its end.
                break;
            }
        }
        return text.toString().trim();
    }

    private static String escapeAttribute(String value) {
        // '&' is replaced first, so the '&' in the inserted "&quot;" and "&lt;" is not escaped a
        // second time.
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /**
     * Gets an attribute of the current start tag by its local name, ignoring case.
     *
     * @return the value, or "" if the tag has no such attribute; never null.
     */
    public static String getAttributeValueIgnoreCase(XmlPullParser parser, String name) {
        for (int i = 0, n = parser.getAttributeCount(); i < n; i++) {
            // When names differ only in case, the first matching attribute wins.
            if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
                String value = parser.getAttributeValue(i);
                return value != null ? value.trim() : "";
            }
        }
        return "";
    }
}
