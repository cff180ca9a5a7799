// Part of the content server that stands in for the publisher's servers: the archive search over the text of the
// articles of the sample issues.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * {@code GET /ccidist-ws/<org>/search?q=&start=&rows=&pub=&fromDate=&toDate=&sort=}: the articles whose
 * headline or text hold every word of {@code q}. Case is ignored and a word matches at the start of a
 * word of the article ("harb" finds "Harbour", "arbour" doesn't); a blank {@code q} finds nothing.
 * {@code pub}: comma-separated edition ids (every edition when absent); {@code fromDate}/{@code toDate}:
 * yyyy-MM-dd bounds of the issue date. Newest issue first (the one order, {@code sort=date}), an issue's
 * articles in their manifest order. Answer: {@code {"numFound": <all hits>, "docs": [...]}} with at most
 * {@code rows} (20) docs from {@code start} (0), each with the article details the favourites service
 * gives (issue_id, publication_id, issue_name, articlefilename, articleheadline, CONTENT, pageno, ...).
 */
class SearchHandler implements ContentServer.Handler {
	private static final Pattern NOT_WORD = Pattern.compile("[^\\p{L}\\p{N}]+");
	private final SampleIssues samples;
	private final FavouritesHandler articles;
	/** Article id to the article's headline and text in lower case. */
	private final Map<String, String> searchable = new ConcurrentHashMap<>();

	SearchHandler(SampleIssues samples, FavouritesHandler articles) {
		this.samples = samples;
		this.articles = articles;
	}

	@Override
	public ContentServer.Response handle(ContentServer.Request request) {
		if (!request.path.isEmpty() || !request.method.equals("GET")) {
			return null;
		}
		List<Pattern> words = new ArrayList<>();
		for (String word : NOT_WORD.split(request.param("q", "").toLowerCase(Locale.ROOT))) {
			if (!word.isEmpty()) {
				words.add(Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word)));
			}
		}
		Set<String> pubs = new HashSet<>();
		for (String pub : request.param("pub", "").split(",")) {
			if (!pub.trim().isEmpty()) {
				pubs.add(pub.trim());
			}
		}
		int start;
		int rows;
		LocalDate from;
		LocalDate to;
		try {
			start = Math.max(0, Integer.parseInt(request.param("start", "0")));
			rows = Math.max(0, Integer.parseInt(request.param("rows", "20")));
			from = LocalDate.parse(request.param("fromDate", LocalDate.MIN.toString()));
			to = LocalDate.parse(request.param("toDate", LocalDate.MAX.toString()));
		} catch (NumberFormatException | DateTimeParseException e) {
			return ContentServer.Response.text(400, "application/json; charset=utf-8",
					"{\"code\":400,\"message\":\"start and rows are numbers, fromDate and toDate yyyy-MM-dd\"}");
		}

		List<SampleIssues.SampleIssue> issues = new ArrayList<>();
		for (SampleIssues.Edition edition : samples.editions()) {
			if (pubs.isEmpty() || pubs.contains(edition.id)) {
				for (SampleIssues.SampleIssue issue : samples.issuesOf(edition.id)) {
					if (!issue.date.isBefore(from) && !issue.date.isAfter(to)) {
						issues.add(issue);
					}
				}
			}
		}
		issues.sort(Comparator.comparing((SampleIssues.SampleIssue issue) -> issue.date).reversed()
				.thenComparing(issue -> issue.number));

		List<SampleIssues.SampleIssue> hitIssues = new ArrayList<>();
		List<String> hitArticles = new ArrayList<>();
		if (!words.isEmpty()) {
			for (SampleIssues.SampleIssue issue : issues) {
				for (JsonElement element : samples.manifest(issue).getAsJsonArray("articles")) {
					JsonObject article = element.getAsJsonObject();
					String text = searchable(issue, article);
					boolean all = true;
					for (Pattern word : words) {
						all &= word.matcher(text).find();
					}
					if (all) {
						hitIssues.add(issue);
						hitArticles.add(article.get("id").getAsString());
					}
				}
			}
		}

		JsonArray docs = new JsonArray();
		for (int i = start; i < hitIssues.size() && i < start + rows; i++) {
			JsonObject doc = articles.article(request.base(), hitIssues.get(i), hitArticles.get(i));
			if (doc != null) {
				docs.add(doc);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("numFound", hitIssues.size());
		answer.add("docs", docs);
		return ContentServer.Response.json(answer.toString());
	}

	private String searchable(SampleIssues.SampleIssue issue, JsonObject article) {
		String id = article.get("id").getAsString();
		return searchable.computeIfAbsent(id, key -> {
			JsonObject attributes = article.has("attributes") ? article.getAsJsonObject("attributes") : new JsonObject();
			String headline = attributes.has("Headline") ? attributes.get("Headline").getAsString() : "";
			String teaser = attributes.has("TeaserText") ? attributes.get("TeaserText").getAsString() : "";
			String file = "";
			if (article.has("content") && article.getAsJsonArray("content").size() > 0) {
				JsonObject content = article.getAsJsonArray("content").get(0).getAsJsonObject();
				file = content.has("reference") ? content.get("reference").getAsString() : "";
			}
			return (headline + " " + articles.text(issue, file, teaser)).toLowerCase(Locale.ROOT);
		});
	}
}
