/*
 * Turns a SAX event stream into nested JSON. startElement pushes an empty node and a text buffer,
 * characters adds to the top buffer, and endElement pops both and attaches the finished value to
 * the node below, or to the root object. The two stacks always move together, one entry for each
 * open element.
 */
package com.lanveria.entity.utils;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds {root tag: node}. A node holds its attributes as strings and each child under its tag
 * (a repeated tag becomes an array). An element with only text becomes that string; text beside
 * attributes or children goes under "content".
 */
public class SAXJsonParser extends DefaultHandler {
    /**
     * Open elements, innermost on top; each pairs with the buffer at the same depth in texts.
     */
    private final Deque<JSONObject> nodes = new ArrayDeque<>();
    private final Deque<StringBuilder> texts = new ArrayDeque<>();
    /**
     * The result object; the document element is attached here when the stack empties.
     */
    private final JSONObject json = new JSONObject();

    public JSONObject getJson() {
        return json;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        JSONObject node = new JSONObject();
        try {
            for (int i = 0; i < attributes.getLength(); i++) {
                node.put(attributes.getQName(i), attributes.getValue(i));
            }
        } catch (JSONException e) {
            throw new SAXException(e);
        }
        nodes.push(node);
        texts.push(new StringBuilder());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text run across several calls, so the pieces are added to the
        // innermost element's buffer.
        texts.peek().append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        JSONObject node = nodes.pop();
        // Trimming makes whitespace-only text between child tags count as no text.
        String text = texts.pop().toString().trim();
        try {
            Object value = node;
            // A node with no attributes and no children collapses to its text, so <a>x</a> gives
            // "a":"x" and <a/> gives "a":"".
            if (node.length() == 0) {
                value = text;
            } else if (!text.isEmpty()) {
                node.put("content", text);
            }
            // An empty stack means the element just closed was the document element.
            JSONObject parent = nodes.isEmpty() ? json : nodes.peek();
            Object existing = parent.opt(qName);
            if (existing == null) {
                parent.put(qName, value);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).put(value);
            } else {
                // A second same-named sibling turns the value into an array, so
                // <r><i>1</i><i>2</i></r> gives {"r":{"i":["1","2"]}}, and a third is added to
                // that array.
                parent.put(qName, new JSONArray().put(existing).put(value));
            }
        } catch (JSONException e) {
            throw new SAXException(e);
        }
    }
}
