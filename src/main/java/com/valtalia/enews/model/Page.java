package com.valtalia.enews.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page of an issue, read from an entry of the manifest's "pages" array:
 * <pre>
 * {"id": "p1", "pageNo": "1", "name": "Front page", "section": "News", "layoutDesk": "News",
 *  "width": 1000, "height": 1400, "spread": false, "presentAsSingle": false, "dummy": false,
 *  "column": 0, "thumbnail": "p1_thumb.png", "image": "p1.png", "landscapeImage": "p1.png",
 *  "pdf": "p1.pdf", "resources": {"p1_thumb.png": "310", "p1.png": "1200", "p1.pdf": "900"},
 *  "articles": ["a1", "a2"], "clickableAds": [{"link": "https://..."}]}
 * </pre>
 * File names are relative to the OPS folder; "resources" gives every file with its size in
 * bytes. Index and articles are set by the Issue that owns the page.
 */
public class Page {
	private final String id;
	private final String pageNo;
	private final String name;
	private final String sectionName;
	private final String layoutDesk;
	private final float width;
	private final float height;
	private final boolean spread;
	private final boolean presentAsSingle;
	private final boolean dummy;
	private final boolean interstitial;
	private final int column;
	private final String thumbnail;
	private final String pageImage;
	private final String landscapeImage;
	private final String pagePdf;
	private final Map<String, Long> fileSizes = new LinkedHashMap<>();
	private final List<String> articleIds = new ArrayList<>();
	private final List<Article> articles = new ArrayList<>();
	private final List<ClickableAd> clickableAds = new ArrayList<>();
	private int index;
	private int logicalIndex;

	public Page(JSONObject json) {
		id = json.optString("id");
		pageNo = json.optString("pageNo", "");
		name = json.optString("name", "");
		sectionName = json.optString("section", "");
		layoutDesk = json.optString("layoutDesk", sectionName);
		width = (float) json.optDouble("width", 0);
		height = (float) json.optDouble("height", 0);
		spread = json.optBoolean("spread", false);
		presentAsSingle = json.optBoolean("presentAsSingle", false);
		dummy = json.optBoolean("dummy", false);
		interstitial = false;
		column = json.optInt("column", -1);
		thumbnail = json.optString("thumbnail", null);
		pageImage = json.optString("image", null);
		landscapeImage = json.optString("landscapeImage", pageImage);
		pagePdf = json.optString("pdf", null);
		JSONObject resources = json.optJSONObject("resources");
		if (resources != null) {
			for (Iterator<String> keys = resources.keys(); keys.hasNext();) {
				String key = keys.next();
				fileSizes.put(key, Long.parseLong(resources.optString(key, "0")));
			}
		}
		for (String file : new String[] { thumbnail, pageImage, landscapeImage, pagePdf }) {
			if (file != null && !fileSizes.containsKey(file)) {
				fileSizes.put(file, 0L);
			}
		}
		JSONArray ids = json.optJSONArray("articles");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			articleIds.add(ids.optString(i));
		}
		JSONArray ads = json.optJSONArray("clickableAds");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			clickableAds.add(new ClickableAd(ads.optJSONObject(i)));
		}
	}

	/** An interstitial (advertisement) page that Issue places between the pages; it has no files. */
	Page(String id, float width, float height) {
		this.id = id;
		pageNo = "";
		name = "";
		sectionName = "";
		layoutDesk = "";
		this.width = width;
		this.height = height;
		spread = false;
		presentAsSingle = true;
		dummy = false;
		interstitial = true;
		column = -1;
		thumbnail = null;
		pageImage = null;
		landscapeImage = null;
		pagePdf = null;
	}

	public String getId() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/** Position counting each half of a spread as one page. */
	public int getLogicalIndex() {
		return logicalIndex;
	}

	void setLogicalIndex(int logicalIndex) {
		this.logicalIndex = logicalIndex;
	}

	public String getPageNo() {
		return pageNo;
	}

	public String getName() {
		return name;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getLayoutDesk() {
		return layoutDesk;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** Width over height; 0 when the manifest gives no height. */
	public double getAspectRatio() {
		return height == 0 ? 0 : (double) width / height;
	}

	public boolean isSpread() {
		return spread;
	}

	public boolean getPresentAsSingle() {
		return presentAsSingle;
	}

	public boolean isDummy() {
		return dummy;
	}

	boolean isInterstitial() {
		return interstitial;
	}

	/** Manifest column (span) of a digital page, or -1 when the page is a column of its own. */
	int getColumn() {
		return column;
	}

	public String getPagePdf() {
		return pagePdf;
	}

	public boolean hasPdf() {
		return pagePdf != null && !pagePdf.isEmpty();
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPageImage() {
		return pageImage;
	}

	String getLandscapeImage() {
		return landscapeImage;
	}

	/** Every file of the page, relative to the OPS folder. */
	public Set<String> getFiles() {
		return Collections.unmodifiableSet(fileSizes.keySet());
	}

	Map<String, Long> getFileSizes() {
		return fileSizes;
	}

	List<String> getArticleIds() {
		return articleIds;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public List<ClickableAd> getClickableAds() {
		return clickableAds;
	}

	@Override
	public String toString() {
		return "Page " + id + " (" + index + ")";
	}
}
