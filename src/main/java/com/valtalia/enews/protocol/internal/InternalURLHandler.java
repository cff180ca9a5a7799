package com.valtalia.enews.protocol.internal;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The URL forms the SDK knows. An issue is addressed by its base ("https://host/.../issues/1001/"),
 * its ePub ("&lt;base&gt;content.epub") or its manifest ("&lt;base&gt;OPS/cciobjects.json"); its id
 * is the last path segment of the base ("1001"). Pages, articles and the portal talk to the SDK
 * with "cci-callback://" URLs: "cci-callback://article?id=a1" (a tap on an article),
 * "cci-callback://openimage" (open an article image full screen), and the portal's hosts
 * ("offline", "position", "show-offline", ...).
 */
public class InternalURLHandler {
	private static final String CALLBACK_SCHEME = "cci-callback";
	private static final String EPUB_FILE = "content.epub";
	private static final String OBJECTS_JSON = "OPS/cciobjects.json";
	private static final List<String> INTERNAL_SCHEMES = Arrays.asList(CALLBACK_SCHEME, "file", "javascript",
			"about", "data", "content");

	private InternalURLHandler() {
	}

	/** "&lt;base&gt;content.epub" becomes "&lt;base&gt;"; other URLs are returned unchanged. */
	public static String httpUrlfromEPub(String url) {
		if (url != null && url.endsWith(EPUB_FILE)) {
			return url.substring(0, url.length() - EPUB_FILE.length());
		}
		return url;
	}

	/** An issue base becomes its manifest URL; a manifest URL is returned unchanged. */
	public static String cciObjectJsonUrlFromHttpUrl(String url) {
		if (url == null || stripQuery(url).endsWith(OBJECTS_JSON)) {
			return url;
		}
		String path = stripQuery(url);
		String query = url.substring(path.length());
		return (path.endsWith("/") ? path + OBJECTS_JSON : path + "/" + OBJECTS_JSON) + query;
	}

	/** The issue id: the last path segment of the issue base ("…/issues/1001/OPS/cciobjects.json" gives "1001"). */
	public static String issueIdFromIssueUrl(String cciObjectsJsonUrl) {
		String base = stripQuery(cciObjectsJsonUrl);
		if (base.endsWith(OBJECTS_JSON)) {
			base = base.substring(0, base.length() - OBJECTS_JSON.length());
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base.substring(base.lastIndexOf('/') + 1);
	}

	/** "&lt;base&gt;OPS/cciobjects.json" becomes "&lt;base&gt;OPS/", where the issue's files are. */
	public static String OPSUrlFromCCIObjectJsonUrl(String cciObjectsJsonUrl) {
		String url = stripQuery(cciObjectsJsonUrl);
		return url.substring(0, url.lastIndexOf('/') + 1);
	}

	/** The decoded value of a query parameter, or "" when the URL has none of that name. */
	public static String parameterValue(String url, String name) {
		int query = url.indexOf('?');
		if (query < 0) {
			return "";
		}
		int fragment = url.indexOf('#', query);
		String params = fragment < 0 ? url.substring(query + 1) : url.substring(query + 1, fragment);
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (decode(key).equals(name)) {
				return eq < 0 ? "" : decode(pair.substring(eq + 1));
			}
		}
		return "";
	}

	public static boolean isCciCallbackUrl(String url) {
		return url != null && url.toLowerCase(Locale.ROOT).startsWith(CALLBACK_SCHEME + "://");
	}

	/** A web address of an issue: its ePub, its manifest, or a link carrying an "epub" parameter. */
	public static boolean isCciIssueUrl(String url) {
		if (url == null || !url.toLowerCase(Locale.ROOT).startsWith("http")) {
			return false;
		}
		String path = stripQuery(url);
		return path.endsWith(EPUB_FILE) || path.endsWith(OBJECTS_JSON) || !parameterValue(url, "epub").isEmpty();
	}

	/** Anything another app should open: a URL with a scheme the SDK does not handle itself. */
	public static boolean isExternalUrl(Uri uri) {
		return uri != null && uri.getScheme() != null
				&& !INTERNAL_SCHEMES.contains(uri.getScheme().toLowerCase(Locale.ROOT));
	}

	public static boolean isCciArticleTouchUrl(String url) {
		return isCciCallbackUrl(url) && callbackHost(url).equals("article");
	}

	/** The article id of "cci-callback://article?id=a1", or null when it names none. */
	public static String articleIdInCallback(String url) {
		String articleId = parameterValue(url, "id");
		return articleId.isEmpty() ? null : articleId;
	}

	public static boolean isCciOpenImageUrl(String url) {
		return isCciCallbackUrl(url) && callbackHost(url).equals("openimage");
	}

	private static String callbackHost(String url) {
		String rest = url.substring(CALLBACK_SCHEME.length() + 3);
		int end = rest.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int at = rest.indexOf(c);
			if (at >= 0 && at < end) {
				end = at;
			}
		}
		return rest.substring(0, end).toLowerCase(Locale.ROOT);
	}

	private static String stripQuery(String url) {
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}
}
