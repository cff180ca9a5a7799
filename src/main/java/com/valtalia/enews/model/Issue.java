package com.valtalia.enews.model;

import android.content.res.Configuration;

import com.valtalia.enews.api.CCIIssueDataState;
import com.valtalia.enews.exception.ContentNotFoundException;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.util.FileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An issue built from its manifest, OPS/cciobjects.json:
 * <pre>
 * {"version": 8.0,
 *  "issue": {"id": "1001", "publicationName": "...", "issueName": "...", "zoneCont": "...",
 *            "editionCont": "th_chennai", "date": "2024-05-01", "publicationDate": "1 May 2024",
 *            "pageType": "pdf", "digital": false, "designWidth": 1000, "modelPageWidth": 1000,
 *            "modelPageHeight": 1400, "alignTop": false, "topBarAlwaysVisible": false,
 *            "enabledArticleIndex": true, "interstitialsFrequency": -1,
 *            "resources": {"articleview.css": "412"}},
 *  "pages": [ see Page ],
 *  "groups": [{"name": "News", "color": "#1d4e89", "articles": ["a1", "a2"]}],
 *  "articles": [ article JSON as Article reads it ]}
 * </pre>
 * Files live under the app directory in {@code issues/<id>/OPS/}; {@link #getPath()} is the absolute
 * issue folder with a trailing slash. Articles that carry JumpOriginArticleId are the continued
 * parts of another article: they are kept apart from the reading list. Articles no group names go
 * into a group named after their page's section.
 */
public class Issue {
	private final String id;
	private final String cciObjectsJsonUrl;
	private final String relativePath;
	private final double cciObjectsJsonVersion;
	private final String issueInternalId;
	private final String publicationName;
	private final String issueName;
	private final String zoneCont;
	private final String editionCont;
	private final String date;
	private final String publicationDate;
	private final String pageType;
	private final boolean digital;
	private final int designWidth;
	private final float modelPageWidth;
	private final float modelPageHeight;
	private final boolean alignTop;
	private final boolean topBarAlwaysVisible;
	private final boolean enabledArticleIndex;
	private final int interstitialsFrequency;
	private final Map<String, Long> resourceFiles = new LinkedHashMap<>();

	private final List<Page> issuePages = new ArrayList<>();
	private List<Page> pages = new ArrayList<>();
	private List<PageSpan> spans = new ArrayList<>();
	private final List<Article> articles = new ArrayList<>();
	private final Map<String, Article> subArticles = new HashMap<>();
	private final List<ArticleGroup> articleGroups = new ArrayList<>();
	private final CCIArticleJsonModel cciArticleJsonModel;
	private String interstitialString = "";

	private Page currentPage;
	private Article currentArticle;

	/**
	 * @param id                the issue id (see InternalURLHandler.issueIdFromIssueUrl)
	 * @param cciObjectsJsonUrl the manifest's URL, "&lt;base&gt;/OPS/cciobjects.json"
	 * @param manifest          the parsed manifest
	 * @param relativePath      the issue folder relative to the app directory, ending in "/"
	 */
	public Issue(String id, String cciObjectsJsonUrl, JSONObject manifest, String relativePath) throws JSONException {
		this.id = id;
		this.cciObjectsJsonUrl = cciObjectsJsonUrl;
		this.relativePath = relativePath;
		cciObjectsJsonVersion = manifest.optDouble("version", 0);
		JSONObject info = manifest.getJSONObject("issue");
		issueInternalId = info.optString("id", id);
		publicationName = info.optString("publicationName", "");
		issueName = info.optString("issueName", "");
		zoneCont = info.optString("zoneCont", "");
		editionCont = info.optString("editionCont", "");
		date = info.optString("date", "");
		publicationDate = info.optString("publicationDate", date);
		pageType = info.optString("pageType", "pdf");
		digital = info.optBoolean("digital", false);
		designWidth = info.optInt("designWidth", 0);
		modelPageWidth = (float) info.optDouble("modelPageWidth", 0);
		modelPageHeight = (float) info.optDouble("modelPageHeight", 0);
		alignTop = info.optBoolean("alignTop", false);
		topBarAlwaysVisible = info.optBoolean("topBarAlwaysVisible", false);
		enabledArticleIndex = info.optBoolean("enabledArticleIndex", true);
		interstitialsFrequency = info.optInt("interstitialsFrequency", -1);
		JSONObject resources = info.optJSONObject("resources");
		if (resources != null) {
			for (Iterator<String> keys = resources.keys(); keys.hasNext();) {
				String key = keys.next();
				resourceFiles.put(key, Long.parseLong(resources.optString(key, "0")));
			}
		}

		JSONArray pageArray = manifest.getJSONArray("pages");
		Map<String, Page> pageByArticleId = new HashMap<>();
		for (int i = 0; i < pageArray.length(); i++) {
			Page page = new Page(pageArray.getJSONObject(i));
			issuePages.add(page);
			for (String articleId : page.getArticleIds()) {
				pageByArticleId.put(articleId, page);
			}
		}
		pages = new ArrayList<>(issuePages);
		indexPages();

		String opsDir = relativePath + "OPS/";
		JSONArray articleArray = manifest.optJSONArray("articles");
		Map<String, Article> articleById = new HashMap<>();
		for (int i = 0; articleArray != null && i < articleArray.length(); i++) {
			JSONObject json = articleArray.getJSONObject(i);
			Article article = new Article(json, opsDir, cciObjectsJsonUrl);
			article.setPage(pageByArticleId.get(article.getId()));
			article.setParentIssueId(id);
			if (article.getJumpOriginArticleId() != null) {
				subArticles.put(article.getId(), article);
			} else {
				article.setIndex(articles.size());
				articles.add(article);
				articleById.put(article.getId(), article);
			}
			JSONObject attributes = json.optJSONObject("attributes");
			if (attributes != null && article.getPage() != null) {
				article.parseContourList(attributes);
			}
		}
		for (Page page : issuePages) {
			for (String articleId : page.getArticleIds()) {
				Article article = articleById.get(articleId);
				if (article != null) {
					page.getArticles().add(article);
				}
			}
		}

		JSONArray groupArray = manifest.optJSONArray("groups");
		for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
			JSONObject json = groupArray.getJSONObject(i);
			ArticleGroup group = new ArticleGroup(json.optString("name"), json.optString("color", ""));
			JSONArray ids = json.optJSONArray("articles");
			for (int j = 0; ids != null && j < ids.length(); j++) {
				addToGroup(group, articleById.get(ids.optString(j)));
			}
			articleGroups.add(group);
		}
		for (Article article : articles) {
			if (article.getGroup() == null) {
				String section = article.getPage() != null ? article.getPage().getSectionName() : "";
				ArticleGroup group = null;
				for (ArticleGroup existing : articleGroups) {
					if (existing.getName().equals(section)) {
						group = existing;
					}
				}
				if (group == null) {
					group = new ArticleGroup(section, "");
					articleGroups.add(group);
				}
				addToGroup(group, article);
			}
		}
		cciArticleJsonModel = new CCIArticleJsonModel(articleGroups, articles);

		currentPage = pages.isEmpty() ? null : pages.get(0);
		currentArticle = articles.isEmpty() ? null : articles.get(0);
	}

	private void addToGroup(ArticleGroup group, Article article) {
		if (article != null && article.getGroup() == null) {
			article.setGroup(group);
			article.setGroupPos(articleGroups.contains(group) ? articleGroups.indexOf(group) : articleGroups.size());
			group.getArticles().add(article);
		}
	}

	/** Numbers the pages in order, builds the spans and the logical indices (printed page numbers, a spread counting two). */
	private void indexPages() {
		int logical = 1;
		spans = new ArrayList<>();
		Map<Integer, PageSpan> spanByColumn = new TreeMap<>();
		for (int i = 0; i < pages.size(); i++) {
			Page page = pages.get(i);
			page.setIndex(i);
			page.setLogicalIndex(logical);
			logical += page.isSpread() ? 2 : 1;
			if (digital && page.getColumn() >= 0) {
				PageSpan span = spanByColumn.get(page.getColumn());
				if (span == null) {
					span = new PageSpan();
					spanByColumn.put(page.getColumn(), span);
					spans.add(span);
				}
				span.add(page);
			} else {
				PageSpan span = new PageSpan();
				span.add(page);
				spans.add(span);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getIssueInternalId() {
		return issueInternalId;
	}

	public String getPublicationName() {
		return publicationName;
	}

	public String getIssueName() {
		return issueName;
	}

	public String getZoneCont() {
		return zoneCont;
	}

	public String getEditionCont() {
		return editionCont;
	}

	public String getDate() {
		return date;
	}

	public String getPublicationDate() {
		return publicationDate;
	}

	public String getCciObjectsJsonUrl() {
		return cciObjectsJsonUrl;
	}

	public double getCciObjectsJsonVersion() {
		return cciObjectsJsonVersion;
	}

	/** "html" for web pages, else "pdf" or "image". */
	public String getPageType() {
		return pageType;
	}

	public boolean isDigital() {
		return digital;
	}

	/** Absolute path of the issue folder, ending in "/" (callers append "OPS/..."). */
	public String getPath() {
		return FileManager.getInstance().getPath(relativePath);
	}

	/** A file of the issue, by its name relative to the OPS folder. */
	public File getFile(String name) {
		return FileManager.getInstance().getFile(relativePath + "OPS/" + name);
	}

	public CCIIssueDataState getDataState() {
		return IssueManager.getInstance().getIssueDataState(id);
	}

	public int getDesignWidth() {
		return designWidth;
	}

	public boolean hasModelPageSizes() {
		return modelPageWidth > 0 && modelPageHeight > 0;
	}

	public float getModelPageWidth() {
		return modelPageWidth;
	}

	public float getModelPageHeight() {
		return modelPageHeight;
	}

	public double getModelPageAspectRatio() {
		return hasModelPageSizes() ? (double) modelPageWidth / modelPageHeight : 0;
	}

	public boolean getAlignTop() {
		return alignTop;
	}

	public boolean isTopBarAlwaysVisible() {
		return topBarAlwaysVisible;
	}

	public boolean enabledArticleIndex() {
		return enabledArticleIndex;
	}

	/** Issue-wide files (style sheets, scripts), relative to the OPS folder. */
	public List<String> getResourceFiles() {
		return new ArrayList<>(resourceFiles.keySet());
	}

	/** Every file of the issue with its size in bytes, for the download progress. */
	public Map<String, Long> getAllFileSizes() {
		Map<String, Long> sizes = new LinkedHashMap<>(resourceFiles);
		for (Page page : issuePages) {
			sizes.putAll(page.getFileSizes());
		}
		for (Article article : articles) {
			sizes.putAll(article.getFileSizes());
		}
		return sizes;
	}

	/** The pages in reading order, interstitial pages included once they are placed. */
	public List<Page> getPages() {
		return Collections.unmodifiableList(pages);
	}

	/** The manifest's pages that have files to download. */
	public List<Page> getDownloadablePages() {
		List<Page> result = new ArrayList<>();
		for (Page page : issuePages) {
			if (!page.isDummy() && !page.getFiles().isEmpty()) {
				result.add(page);
			}
		}
		return result;
	}

	public Page getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Page page) {
		currentPage = page;
	}

	public void setCurrentPage(int index) {
		currentPage = pages.get(index);
	}

	public Page getPageById(String pageId) {
		for (Page page : pages) {
			if (page.getId().equals(pageId)) {
				return page;
			}
		}
		return null;
	}

	/** Page ids grouped by layout desk, groups in the order their first page appears. */
	public List<Map.Entry<String, List<String>>> getPagesByLayoutDeskCont() {
		Map<String, List<String>> byDesk = new LinkedHashMap<>();
		for (Page page : issuePages) {
			List<String> ids = byDesk.get(page.getLayoutDesk());
			if (ids == null) {
				ids = new ArrayList<>();
				byDesk.put(page.getLayoutDesk(), ids);
			}
			ids.add(page.getId());
		}
		List<Map.Entry<String, List<String>>> result = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : byDesk.entrySet()) {
			result.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	public List<String> getPageIdsBySectionPos(int sectionPos) {
		return getPagesByLayoutDeskCont().get(sectionPos).getValue();
	}

	public List<PageSpan> getSpans() {
		return spans;
	}

	public PageSpan getSpan(int index) {
		return spans.get(index);
	}

	/**
	 * Left page of the landscape column that shows the given page: the first page stands alone,
	 * spreads, single-presented and interstitial pages stand alone, the others go in pairs.
	 */
	public int getLeftIndexForReplicaColumn(int pageIndex) {
		int left = 0;
		while (left < pages.size()) {
			int width = isSinglePageAtColumn(left) ? 1 : 2;
			if (pageIndex < left + width) {
				return left;
			}
			left += width;
		}
		return Math.max(0, Math.min(pageIndex, pages.size() - 1));
	}

	public boolean isSpreadAtColumn(int leftIndex) {
		return leftIndex >= 0 && leftIndex < pages.size() && pages.get(leftIndex).isSpread();
	}

	/** Whether the landscape column starting at leftIndex holds one page only. */
	public boolean isSinglePageAtColumn(int leftIndex) {
		if (leftIndex == 0 || leftIndex >= pages.size() - 1) {
			return true;
		}
		return standsAlone(pages.get(leftIndex)) || standsAlone(pages.get(leftIndex + 1));
	}

	private boolean standsAlone(Page page) {
		return page.isSpread() || page.getPresentAsSingle() || page.isInterstitial();
	}

	public boolean hasResourcesForPage(int pageIndex) {
		return pageIndex >= 0 && pageIndex < pages.size() && hasResourcesForPage(pages.get(pageIndex));
	}

	/** Whether every file of the page is on disk. */
	public boolean hasResourcesForPage(Page page) {
		for (String file : page.getFiles()) {
			if (!getFile(file).exists()) {
				return false;
			}
		}
		return true;
	}

	public boolean isInterstitialPage(Page page) {
		return page != null && page.isInterstitial();
	}

	public boolean isInterstitialPage(int pageIndex) {
		return pageIndex >= 0 && pageIndex < pages.size() && pages.get(pageIndex).isInterstitial();
	}

	public String getInterstitialString() {
		return interstitialString;
	}

	public void setInterstitialString(String interstitialString) {
		this.interstitialString = interstitialString == null ? "" : interstitialString;
	}

	/** Pages between two interstitial pages, or -1 when the issue has none. */
	public int getInterstitialsFrequency() {
		return interstitialsFrequency;
	}

	/**
	 * Rebuilds pages and spans: with an interstitial string and a frequency, an interstitial page
	 * follows every frequency pages (not after the last). In landscape a replica issue rounds the
	 * frequency up to an even number so page pairs stay together. The current page is kept.
	 */
	public void resetPageSpansWithInterstitials(int orientation) {
		List<Page> rebuilt = new ArrayList<>();
		int step = interstitialsFrequency;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && !digital && step > 0) {
			step += step % 2;
		}
		boolean place = !interstitialString.isEmpty() && step > 0;
		for (int i = 0; i < issuePages.size(); i++) {
			rebuilt.add(issuePages.get(i));
			if (place && (i + 1) % step == 0 && i + 1 < issuePages.size()) {
				Page first = issuePages.get(0);
				rebuilt.add(new Page("interstitial_" + (i + 1), first.getWidth(), first.getHeight()));
			}
		}
		pages = rebuilt;
		indexPages();
		if (currentPage != null && !pages.contains(currentPage)) {
			currentPage = pages.isEmpty() ? null : pages.get(0);
		}
	}

	/** Per page index: the thumbnail file ("" for pages without one). */
	public List<String> getThumbnailFiles() {
		List<String> files = new ArrayList<>();
		for (Page page : pages) {
			files.add(nonNull(page.getThumbnail()));
		}
		return files;
	}

	/** Per page index: the portrait page file, the page image or else the PDF. */
	public List<String> getPortraitPageFiles() {
		List<String> files = new ArrayList<>();
		for (Page page : pages) {
			files.add(nonNull(page.getPageImage() != null ? page.getPageImage() : page.getPagePdf()));
		}
		return files;
	}

	/** Per page index: the landscape page file, the landscape image or else the PDF. */
	public List<String> getLandscapePageFiles() {
		List<String> files = new ArrayList<>();
		for (Page page : pages) {
			files.add(nonNull(page.getLandscapeImage() != null ? page.getLandscapeImage() : page.getPagePdf()));
		}
		return files;
	}

	/** Per page index: the page PDF ("" for pages without one). */
	public List<String> getPagePdfFiles() {
		List<String> files = new ArrayList<>();
		for (Page page : pages) {
			files.add(nonNull(page.getPagePdf()));
		}
		return files;
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public List<Article> getArticles() {
		return Collections.unmodifiableList(articles);
	}

	public List<ArticleGroup> getArticleGroups() {
		return articleGroups;
	}

	public CCIArticleJsonModel getCCIArticleJsonModel() {
		return cciArticleJsonModel;
	}

	public Article getCurrentArticle() {
		return currentArticle;
	}

	public void setCurrentArticle(Article article) {
		currentArticle = article;
	}

	/** @throws ContentNotFoundException when the issue has no article with that id */
	public void setCurrentArticle(String articleId) {
		Article article = getArticle(articleId);
		if (article == null) {
			throw new ContentNotFoundException("No article " + articleId + " in issue " + id);
		}
		currentArticle = article;
	}

	/** An article of the reading list by id, or null. */
	public Article getArticle(String articleId) {
		for (Article article : articles) {
			if (article.getId().equals(articleId)) {
				return article;
			}
		}
		return null;
	}

	public Article getArticleById(String articleId) {
		return getArticle(articleId);
	}

	/** A continued part of an article (one that names its origin), or null. */
	public Article getSubArticleById(String articleId) {
		return subArticles.get(articleId);
	}

	/** The article a continued part belongs to, or null when the id is no continued part. */
	public String getJumpOriginArticleId(String articleId) {
		Article part = subArticles.get(articleId);
		return part == null ? null : part.getJumpOriginArticleId();
	}

	public String getArticleStatisticsDescription(Article article) {
		return publicationName + "/" + issueName + "/" + article.getStatisticsDescription();
	}

	@Override
	public String toString() {
		return "Issue " + id + " (" + publicationName + " " + date + ")";
	}
}
