package com.valtalia.enews.model;

import org.json.JSONObject;

/**
 * An advertisement area of a page that opens a link. Manifest form: {"link": "https://..."}.
 */
public class ClickableAd {
	private final String link;

	public ClickableAd(JSONObject json) {
		link = json.optString("link", "");
	}

	public String getLink() {
		return link;
	}
}
