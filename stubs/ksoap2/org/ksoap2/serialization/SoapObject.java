/*
 * Stand-in for ksoap2-android's SoapObject (not served by any registry reached here): an element
 * in a namespace whose children are named text properties. Written for this project; see
 * README.md, "Stand-ins".
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    /** The property's text; a property that the element lacks is an error, as in ksoap2. */
    public String getPropertyAsString(String name) {
        if (!properties.containsKey(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }

    /** Writes this object as the body's element; with dotNet its children are in its namespace. */
    void write(StringBuilder out, boolean dotNet) {
        String tag = dotNet ? name : "n0:" + name;
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(namespace)).append("\">");
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            out.append('<').append(property.getKey()).append('>');
            if (property.getValue() != null) {
                out.append(escape(property.getValue().toString()));
            }
            out.append("</").append(property.getKey()).append('>');
        }
        out.append("</").append(tag).append('>');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
