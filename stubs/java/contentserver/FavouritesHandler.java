// Part of the content server that stands in for the publisher's servers: the favourites service (a user's favourite
// articles) and its article-details lookup.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourites, kept in memory while the server runs. Every call needs the header x-client-auth
 * (the user's token); without it the answer is 401.
 * <ul>
 * <li>{@code GET /favourites?userId=&pub=&offset=&limit=}: {@code {"code": 0, "status": true,
 * "count": <all>, "data": [articleId, ...]}}, newest first, limit (15) ids from offset (0).</li>
 * <li>{@code POST /favourites} with {@code {"userId", "articleId", "pub"}}: adds the article.</li>
 * <li>{@code DELETE /favourites} with the same body: removes it ({@code "code": 1} when it
 * wasn't one).</li>
 * <li>{@code POST /getarticles} with {@code {"ids": [...], "pub"}}: a JSON array with the details
 * of each known article (publication_name, issue_id, publication_id, article_id,
 * articleheadline [..], CONTENT [..], issue_name, issue_date, pageno, pagethumbnail,
 * articlephoto, articlefilename, ...); unknown ids are left out.</li>
 * </ul>
 * A user's list starts empty. Article ids are those of the issues' manifests, each in one issue.
 */
class FavouritesHandler {
	private final SampleIssues samples;
	/** "userId|pub" to the article ids, newest first. */
	private final Map<String, List<String>> favourites = new HashMap<>();

	FavouritesHandler(SampleIssues samples) {
		this.samples = samples;
	}

	ContentServer.Response favourites(ContentServer.Request request) throws IOException {
		if (!request.path.isEmpty()) {
			return null;
		}
		String token = request.header("x-client-auth");
		if (token == null || token.isEmpty()) {
			return ContentServer.Response.text(401, "application/json; charset=utf-8",
					"{\"code\":401,\"status\":false,\"message\":\"not signed in\"}");
		}
		if (request.method.equals("GET")) {
			return list(request);
		}
		if (!request.method.equals("POST") && !request.method.equals("DELETE")) {
			return ContentServer.Response.text(405, "application/json; charset=utf-8", "{\"code\":405,\"status\":false}");
		}
		JsonObject body = parse(request.body());
		String userId = string(body, "userId");
		String articleId = string(body, "articleId");
		if (userId.isEmpty() || articleId.isEmpty()) {
			return ContentServer.Response.text(400, "application/json; charset=utf-8",
					"{\"code\":400,\"status\":false,\"message\":\"userId and articleId are needed\"}");
		}
		synchronized (this) {
			List<String> ids = of(userId, string(body, "pub"));
			boolean known = ids.contains(articleId);
			if (request.method.equals("POST")) {
				SampleIssues.SampleIssue issue = issueOf(articleId);
				if (issue == null) {
					return answer(1, false, "no such article");
				}
				if (!known) {
					ids.add(0, articleId);
				}
				return answer(0, true, known ? "already a favourite" : "added");
			}
			ids.remove(articleId);
			return known ? answer(0, true, "deleted") : answer(1, false, "not a favourite");
		}
	}

	ContentServer.Response articles(ContentServer.Request request) throws IOException {
		if (!request.path.isEmpty() || !request.method.equals("POST")) {
			return null;
		}
		String token = request.header("x-client-auth");
		if (token == null || token.isEmpty()) {
			return ContentServer.Response.text(401, "application/json; charset=utf-8",
					"{\"code\":401,\"status\":false,\"message\":\"not signed in\"}");
		}
		JsonObject body = parse(request.body());
		JsonArray result = new JsonArray();
		if (body.has("ids") && body.get("ids").isJsonArray()) {
			for (JsonElement id : body.getAsJsonArray("ids")) {
				SampleIssues.SampleIssue issue = issueOf(id.getAsString());
				if (issue != null) {
					JsonObject article = article(request.base(), issue, id.getAsString());
					if (article != null) {
						result.add(article);
					}
				}
			}
		}
		return ContentServer.Response.json(result.toString());
	}

	private ContentServer.Response list(ContentServer.Request request) {
		String userId = request.param("userId", "");
		if (userId.isEmpty()) {
			return ContentServer.Response.text(400, "application/json; charset=utf-8",
					"{\"code\":400,\"status\":false,\"message\":\"userId is needed\"}");
		}
		int offset = Integer.parseInt(request.param("offset", "0"));
		int limit = Integer.parseInt(request.param("limit", "15"));
		JsonObject result = new JsonObject();
		JsonArray data = new JsonArray();
		synchronized (this) {
			List<String> ids = of(userId, request.param("pub", ""));
			for (int i = Math.max(0, offset); i < ids.size() && i < offset + limit; i++) {
				data.add(ids.get(i));
			}
			result.addProperty("code", 0);
			result.addProperty("status", true);
			result.addProperty("count", ids.size());
		}
		result.add("data", data);
		return ContentServer.Response.json(result.toString());
	}

	/** The user's list, empty for a user seen for the first time. */
	private List<String> of(String userId, String pub) {
		return favourites.computeIfAbsent(userId + "|" + pub, key -> new ArrayList<>());
	}

	/** The issue whose manifest has the article, or null. */
	private SampleIssues.SampleIssue issueOf(String articleId) {
		for (SampleIssues.Edition edition : samples.editions()) {
			for (SampleIssues.SampleIssue candidate : samples.issuesOf(edition.id)) {
				if (manifestArticle(candidate, articleId) != null) {
					return candidate;
				}
			}
		}
		return null;
	}

	private JsonObject manifestArticle(SampleIssues.SampleIssue issue, String articleId) {
		for (JsonElement element : samples.manifest(issue).getAsJsonArray("articles")) {
			JsonObject article = element.getAsJsonObject();
			if (articleId.equals(article.get("id").getAsString())) {
				return article;
			}
		}
		return null;
	}

	/** The article's details as the favourites service (and the search) gives them, or null when the issue hasn't it. */
	JsonObject article(String base, SampleIssues.SampleIssue issue, String articleId) {
		JsonObject source = manifestArticle(issue, articleId);
		if (source == null) {
			return null;
		}
		JsonObject attributes = source.has("attributes") ? source.getAsJsonObject("attributes") : new JsonObject();
		String issueUrl = samples.issueUrl(base, issue);
		String file = "";
		if (source.has("content") && source.getAsJsonArray("content").size() > 0) {
			file = string(source.getAsJsonArray("content").get(0).getAsJsonObject(), "reference");
		}
		String pageNo = "";
		String thumbnail = "";
		for (JsonElement element : samples.manifest(issue).getAsJsonArray("pages")) {
			JsonObject page = element.getAsJsonObject();
			if (page.has("articles") && page.getAsJsonArray("articles").contains(source.get("id"))) {
				pageNo = string(page, "pageNo");
				thumbnail = issueUrl + "OPS/" + string(page, "thumbnail");
				break;
			}
		}
		String photo = "";
		if (source.has("children")) {
			for (JsonElement child : source.getAsJsonArray("children")) {
				if ("Photo".equals(string(child.getAsJsonObject(), "kind"))) {
					photo = issueUrl + "OPS/" + string(child.getAsJsonObject(), "resource");
					break;
				}
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("id", issue.number + "_" + articleId);
		json.addProperty("article_id", articleId);
		json.addProperty("publication_id", issue.edition.id);
		json.addProperty("publication_name", samples.organizationTitle() + "-" + issue.edition.title);
		json.addProperty("organization_id", samples.organization());
		json.addProperty("issue_id", issue.number);
		json.addProperty("issue_name", issue.title());
		json.addProperty("issue_date", issue.date + "T00:00:00Z");
		json.addProperty("updated_date", issue.date + "T00:00:00Z");
		json.addProperty("os", "android");
		json.addProperty("status", "published");
		json.addProperty("layoutdesk", string(attributes, "PageNameCont"));
		json.add("articleheadline", one(string(attributes, "Headline")));
		json.add("CONTENT", one(text(issue, file, string(attributes, "TeaserText"))));
		json.addProperty("pageno", pageNo);
		json.addProperty("pagethumbnail", thumbnail);
		json.addProperty("articlephoto", photo);
		json.addProperty("articlefilename", file);
		json.addProperty("_version_", (issue.number + articleId).hashCode() & 0xffffffffL);
		return json;
	}

	/** The article file's body text (no headings, byline or markup), or the fallback when there is no file. */
	String text(SampleIssues.SampleIssue issue, String file, String fallback) {
		byte[] bytes = file.isEmpty() ? null : samples.file(issue, file);
		if (bytes == null) {
			return fallback;
		}
		String html = new String(bytes, StandardCharsets.UTF_8);
		int body = html.indexOf("<body");
		String text = (body >= 0 ? html.substring(body) : html)
				.replaceAll("(?s)<h[1-6][^>]*>.*?</h[1-6]>", " ")
				.replaceAll("(?s)<p class=\"byline\"[^>]*>.*?</p>", " ")
				.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return text.isEmpty() ? fallback : text;
	}

	private static JsonArray one(String value) {
		JsonArray array = new JsonArray();
		array.add(value);
		return array;
	}

	private static ContentServer.Response answer(int code, boolean status, String message) {
		JsonObject json = new JsonObject();
		json.addProperty("code", code);
		json.addProperty("status", status);
		json.addProperty("message", message);
		return ContentServer.Response.json(json.toString());
	}

	private static JsonObject parse(String body) {
		try {
			JsonElement element = JsonParser.parseString(body);
			return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
		} catch (JsonSyntaxException | IllegalStateException e) {
			return new JsonObject();
		}
	}

	private static String string(JsonObject json, String name) {
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
