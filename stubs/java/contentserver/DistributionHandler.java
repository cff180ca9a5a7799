// Part of the content server that stands in for the publisher's servers: its issue distribution endpoints.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Below /ccidist-ws/:
 * <ul>
 * <li>{@code <org>/?json=true&fromDate=&toDate=&includePublications=&excludePublications=}: the
 * editions, {@code {"publications": [{"organizationTitle", "id", "title", "issues": {"android":
 * [issue, ...]}}]}}, title "&lt;organizationTitle&gt;-&lt;edition&gt;". Publication filters are
 * comma-separated patterns with "*"; with a date range, editions without an issue in it are left out.</li>
 * <li>{@code <org>/<edition>/issues/?start=&limit=&sortOrder=&fromDate=&toDate=&issueNameContains=}:
 * {@code {"issues": {"android": [issue, ...]}}}, newest first unless sortOrder=asc, a page of
 * limit (20) issues from start (0).</li>
 * <li>{@code <org>/<edition>/issues/<number>/OPS/<file>}: the issue's files (manifest
 * cciobjects.json, pages, articles).</li>
 * <li>{@code <org>/<edition>/issues/<number>/events?lastupdated=}: the issue's change log, an
 * Atom feed with one entry per update later than lastupdated.</li>
 * </ul>
 * An issue in a list: pageCount, downloadPagesUrl, coverImageSmallUri, os, coverImageUri,
 * published, updatedDate, title, url (the issue base, ending in "/"), coverImageThumbnailUri,
 * publicUrl, readerUrl, publishedDate ("yyyy-MM-ddT00:00:00Z"). Dates are yyyy-MM-dd.
 */
class DistributionHandler implements ContentServer.Handler {
	private final SampleIssues samples;

	DistributionHandler(SampleIssues samples) {
		this.samples = samples;
	}

	@Override
	public ContentServer.Response handle(ContentServer.Request request) {
		List<String> parts = new ArrayList<>();
		for (String part : request.path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		if (parts.size() == 1) {
			return editions(request);
		}
		if (parts.size() == 3 && parts.get(2).equals("issues")) {
			return issueList(request, parts.get(1));
		}
		SampleIssues.SampleIssue issue = parts.size() >= 5 && parts.get(2).equals("issues")
				? samples.issue(parts.get(1), parts.get(3)) : null;
		if (issue == null) {
			return null;
		}
		if (parts.size() >= 6 && parts.get(4).equals("OPS")) {
			String name = String.join("/", parts.subList(5, parts.size()));
			byte[] bytes = samples.file(issue, name);
			return bytes == null ? null : ContentServer.Response.file(name, bytes);
		}
		if (parts.size() == 5 && parts.get(4).equals("events")) {
			return changeLog(request, issue);
		}
		return null;
	}

	private ContentServer.Response editions(ContentServer.Request request) {
		String from = request.param("fromDate", null);
		String to = request.param("toDate", null);
		Pattern include = globs(request.param("includePublications", null));
		Pattern exclude = globs(request.param("excludePublications", null));
		JsonArray publications = new JsonArray();
		for (SampleIssues.Edition edition : samples.editions()) {
			if ((include != null && !include.matcher(edition.id).matches())
					|| (exclude != null && exclude.matcher(edition.id).matches())) {
				continue;
			}
			JsonArray issues = new JsonArray();
			for (SampleIssues.SampleIssue issue : samples.issuesOf(edition.id)) {
				if (inRange(issue, from, to)) {
					issues.add(issueJson(request.base(), issue));
				}
			}
			if (issues.size() == 0 && (from != null || to != null)) {
				continue;
			}
			JsonObject publication = new JsonObject();
			publication.addProperty("organizationTitle", samples.organizationTitle());
			publication.addProperty("id", edition.id);
			publication.addProperty("title", samples.organizationTitle() + "-" + edition.title);
			publication.add("issues", android(issues));
			publications.add(publication);
		}
		JsonObject result = new JsonObject();
		result.add("publications", publications);
		return ContentServer.Response.json(result.toString());
	}

	private ContentServer.Response issueList(ContentServer.Request request, String editionId) {
		String from = request.param("fromDate", null);
		String to = request.param("toDate", null);
		String nameContains = request.param("issueNameContains", "").toLowerCase();
		int start = Integer.parseInt(request.param("start", "0"));
		int limit = Integer.parseInt(request.param("limit", "20"));
		List<SampleIssues.SampleIssue> matching = new ArrayList<>();
		for (SampleIssues.SampleIssue issue : samples.issuesOf(editionId)) {
			if (inRange(issue, from, to) && issue.title().toLowerCase().contains(nameContains)) {
				matching.add(issue);
			}
		}
		if ("asc".equalsIgnoreCase(request.param("sortOrder", "desc"))) {
			java.util.Collections.reverse(matching);
		}
		JsonArray issues = new JsonArray();
		for (int i = start; i < matching.size() && i < start + limit; i++) {
			issues.add(issueJson(request.base(), matching.get(i)));
		}
		JsonObject result = new JsonObject();
		result.add("issues", android(issues));
		return ContentServer.Response.json(result.toString());
	}

	private ContentServer.Response changeLog(ContentServer.Request request, SampleIssues.SampleIssue issue) {
		String since = request.param("lastupdated", "");
		String updated = issue.date + "T00:00:00Z";
		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>" + issue.title() + "</title>");
		if (updated.compareTo(since) > 0) {
			feed.append("<entry><updated>").append(updated).append("</updated><link href=\"")
					.append(samples.issueUrl(request.base(), issue)).append("OPS/cciobjects.json\"/></entry>");
		}
		feed.append("</feed>\n");
		return ContentServer.Response.text(200, "application/atom+xml; charset=utf-8", feed.toString());
	}

	JsonObject issueJson(String base, SampleIssues.SampleIssue issue) {
		String url = samples.issueUrl(base, issue);
		JsonObject firstPage = samples.manifest(issue).getAsJsonArray("pages").get(0).getAsJsonObject();
		JsonObject json = new JsonObject();
		json.addProperty("pageCount", samples.pageCount(issue));
		json.addProperty("downloadPagesUrl", url + "OPS/cciobjects.json");
		json.addProperty("coverImageSmallUri", url + "OPS/" + firstPage.get("thumbnail").getAsString());
		json.addProperty("os", "android");
		json.addProperty("coverImageUri", url + "OPS/" + firstPage.get("image").getAsString());
		json.addProperty("published", 1);
		json.addProperty("updatedDate", issue.date + "T00:00:00Z");
		json.addProperty("title", issue.title());
		json.addProperty("url", url);
		json.addProperty("coverImageThumbnailUri", url + "OPS/" + firstPage.get("thumbnail").getAsString());
		json.addProperty("publicUrl", url);
		json.addProperty("readerUrl", url + "content.epub");
		json.addProperty("publishedDate", issue.date + "T00:00:00Z");
		return json;
	}

	private static JsonObject android(JsonArray issues) {
		JsonObject byOs = new JsonObject();
		byOs.add("android", issues);
		return byOs;
	}

	static boolean inRange(SampleIssues.SampleIssue issue, String from, String to) {
		String date = issue.date.toString();
		return (from == null || date.compareTo(from.split("T")[0]) >= 0) && (to == null || date.compareTo(to.split("T")[0]) <= 0);
	}

	/** "a*,b" as one pattern, or null for none. */
	private static Pattern globs(String patterns) {
		if (patterns == null) {
			return null;
		}
		StringBuilder regex = new StringBuilder();
		for (String glob : patterns.split(",")) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			for (String piece : glob.trim().split("\\*", -1)) {
				regex.append(Pattern.quote(piece)).append(".*");
			}
			regex.setLength(regex.length() - 2);
		}
		return Pattern.compile(regex.toString());
	}
}
