// Part of the stand-in portal server (see PortalServer): one request, its host, path and parameters.
package portal;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {

    public final String host;
    public final String path;
    /** The query string as sent, not decoded. */
    public final String rawQuery;
    private final Map<String, String> params = new HashMap<>();

    Request(URI uri, String hostHeader) {
        host = uri.getHost() != null ? uri.getHost() : String.valueOf(hostHeader);
        path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** The parameter decoded once, or null when the request has none of that name. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter decoded until no escape or "+" is left (callers that encoded it twice). */
    public String query(String name) {
        String value = params.get(name);
        if (value == null) {
            return null;
        }
        for (int i = 0; i < 3 && value.matches("(?s).*(%[0-9A-Fa-f]{2}|\\+).*"); i++) {
            value = decode(value);
        }
        return value.trim();
    }

    /** The parameter as a number, or the default when it is missing or not a number. */
    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
