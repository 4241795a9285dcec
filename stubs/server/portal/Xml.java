// Part of the stand-in portal server (see PortalServer): writes the XML the app's parsers read.
package portal;

public final class Xml {

    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    public Xml open(String name) {
        out.append('<').append(name).append('>');
        return this;
    }

    public Xml close(String name) {
        out.append("</").append(name).append('>');
        return this;
    }

    /** An element with text; none at all when the value is null or empty. */
    public Xml leaf(String name, Object value) {
        if (value != null && !String.valueOf(value).isEmpty()) {
            out.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                    .append("</").append(name).append('>');
        }
        return this;
    }

    /** An element with text; the empty element {@code <name />} when the value is null or empty. */
    public Xml field(String name, Object value) {
        if (value == null || String.valueOf(value).isEmpty()) {
            out.append('<').append(name).append(" />");
            return this;
        }
        return leaf(name, value);
    }

    @Override
    public String toString() {
        return out.toString();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
