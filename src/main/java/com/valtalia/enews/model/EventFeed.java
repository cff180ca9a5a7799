package com.valtalia.enews.model;

import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The change log of an issue ("&lt;base&gt;events?lastupdated=...&amp;json=false"), an Atom feed:
 * <pre>
 * &lt;feed xmlns="http://www.w3.org/2005/Atom"&gt;
 *   &lt;entry&gt;&lt;updated&gt;2024-05-01T06:00:00Z&lt;/updated&gt;&lt;link href="https://.../OPS/a1.xhtml"/&gt;&lt;/entry&gt;
 * &lt;/feed&gt;
 * </pre>
 * {@link #getLinks()} gives the links of the entries updated after the date given to the
 * constructor (all of them when it is null or empty). Dates are ISO 8601 UTC and compare as text.
 */
public class EventFeed {
	private final String lastUpdatedDate;
	private final List<Uri> links = new ArrayList<>();

	public EventFeed(String lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public void parse(File file) throws IOException {
		links.clear();
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String updated = null;
			List<String> entryLinks = new ArrayList<>();
			boolean inEntry = false;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
					inEntry = true;
					updated = null;
					entryLinks.clear();
				} else if (inEntry && event == XmlPullParser.START_TAG && "updated".equals(parser.getName())) {
					updated = parser.nextText().trim();
				} else if (inEntry && event == XmlPullParser.START_TAG && "link".equals(parser.getName())) {
					String href = parser.getAttributeValue(null, "href");
					if (href != null) {
						entryLinks.add(href);
					}
				} else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
					inEntry = false;
					if (lastUpdatedDate == null || lastUpdatedDate.isEmpty() || updated == null
							|| updated.compareTo(lastUpdatedDate) > 0) {
						for (String href : entryLinks) {
							links.add(Uri.parse(href));
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("Not a change log feed: " + file, e);
		}
	}

	public List<Uri> getLinks() {
		return links;
	}
}
