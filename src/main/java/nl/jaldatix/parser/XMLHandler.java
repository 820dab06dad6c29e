/*
 * Builds the element tree in one pass of a pull parser, with a stack of the elements still open.
 * Each start tag is added to the top element's children and then pushed, text is appended to the
 * top element, and each end tag pops it.
 */
package nl.jaldatix.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

/**
 * Parses an XML text, such as a magazine's index.xml, into a tree of XMLObjects.
 * Malformed XML throws an IllegalArgumentException.
 */
public class XMLHandler {
    /**
     * Set by the first start tag met while the stack is empty; it stays null when the text holds
     * no element.
     */
    private XMLObject result;

    public XMLHandler(String xml) {
        ArrayDeque<XMLObject> open = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    XMLObject element = new XMLObject(parser.getName());
                    if (open.isEmpty()) {
                        result = element;
                    } else {
                        open.peek().children.add(element);
                    }
                    open.push(element);
                } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                    // Text outside any element is dropped, and text split by child elements is
                    // joined, e.g. <a>x<b/>y</a> gives a the text xy; whitespace between children
                    // is kept here and trimmed only by getStringValue.
                    open.peek().text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The root element. */
    public XMLObject getXMLResult() {
        return result;
    }
}
