// Part of the stand-ins (stubs/): the one setting that sends the app's requests for the publisher's hosts
// (every host ending in ".example") to the local content server. It is the system property
// "epaper.server", e.g. "http://127.0.0.1:43210": when set, the scheme, host and port of such a URL are
// replaced by it and the path and query are kept. Other URLs, and all URLs when it is unset, stay as they are.
package standin;

import java.util.Locale;

public final class ContentServerRoute {
    public static final String PROPERTY = "epaper.server";

    private ContentServerRoute() {
    }

    /** The content server's base URL (no trailing slash), or null when the setting is absent. */
    public static String server() {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.trim().isEmpty()) return null;
        base = base.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base;
    }

    /** [url] as it should be fetched: on the content server if its host ends in ".example" and the setting is on. */
    public static String route(String url) {
        String base = server();
        if (base == null || url == null) return url;
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) return url;
        int authorityStart = schemeEnd + 3;
        int authorityEnd = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, authorityStart);
            if (i >= 0 && i < authorityEnd) authorityEnd = i;
        }
        String host = url.substring(authorityStart, authorityEnd);
        int at = host.lastIndexOf('@');
        if (at >= 0) host = host.substring(at + 1);
        int colon = host.lastIndexOf(':');
        if (colon >= 0) host = host.substring(0, colon);
        if (!host.toLowerCase(Locale.ROOT).endsWith(".example")) return url;
        return base + url.substring(authorityEnd);
    }
}
