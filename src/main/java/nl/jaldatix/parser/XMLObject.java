package nl.jaldatix.parser;

import java.util.ArrayList;

/**
 * One element of a parsed XML document: its name, its text and its child elements in order.
 */
public class XMLObject {
    final String name;
    final StringBuilder text = new StringBuilder();
    final ArrayList<XMLObject> children = new ArrayList<>();

    XMLObject(String name) {
        this.name = name;
    }

    /** The first child element with this name, or null when there is none. */
    public XMLObject getChild(String childName) {
        for (XMLObject child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** The children of the child element with this name, or fallback when there is no such child. */
    public ArrayList<XMLObject> optChildren(String childName, ArrayList<XMLObject> fallback) {
        XMLObject child = getChild(childName);
        return child != null ? child.children : fallback;
    }

    public ArrayList<XMLObject> getChildren() {
        return children;
    }

    public String getStringValue() {
        return text.toString().trim();
    }

    /** The text as a number, or null when it is empty or not a number. */
    public Long getLongValue() {
        try {
            return Long.valueOf(getStringValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getIntegerValue() {
        try {
            return Integer.valueOf(getStringValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
