// Part of the content server that stands in for the publisher's servers: the sample editions and issues it serves.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sample data: {@code contentserver/catalog.json} names the editions, which issue template each
 * uses and on which days (0 = today, 1 = yesterday, ...) it has an issue; the templates are
 * {@code contentserver/issues/<template>/OPS/*} (manifest, pages, articles). Each issue's manifest is
 * the template's with the issue's own id, name, edition and date filled in. An issue's number is
 * its date and edition number ("2024050101"), so it is stable from one start to the next. An issue
 * serves the template's articles under ids unique across the issues, its number, "_" and the
 * template's id ("2024050101_a1"), and an article's files under its number and "_" before the
 * template's name ("2024050101_a1.xhtml").
 */
public class SampleIssues {
	private static final String ROOT = "contentserver/";
	private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);

	public static final class Edition {
		public final String id;
		public final String title;
		public final String zone;
		final String template;
		final int number;

		Edition(JsonObject json) {
			id = json.get("id").getAsString();
			title = json.get("title").getAsString();
			zone = json.get("zone").getAsString();
			template = json.get("template").getAsString();
			number = json.get("number").getAsInt();
		}
	}

	public static final class SampleIssue {
		public final Edition edition;
		public final LocalDate date;
		public final String number;

		SampleIssue(Edition edition, LocalDate date) {
			this.edition = edition;
			this.date = date;
			this.number = date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.ROOT, "%02d", edition.number);
		}

		public String title() {
			return edition.title + ", " + date.format(LONG_DATE);
		}

		/** The id this issue serves the template's article under. */
		public String articleId(String templateId) {
			return number + "_" + templateId;
		}
	}

	private final String organization;
	private final String organizationTitle;
	private final List<Edition> editions = new ArrayList<>();
	private final List<SampleIssue> issues = new ArrayList<>();
	private final Map<String, byte[]> manifests = new ConcurrentHashMap<>();

	SampleIssues() {
		JsonObject catalog = JsonParser.parseString(new String(resource("catalog.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		organization = catalog.get("organization").getAsString();
		organizationTitle = catalog.get("organizationTitle").getAsString();
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		for (JsonElement element : catalog.getAsJsonArray("editions")) {
			Edition edition = new Edition(element.getAsJsonObject());
			editions.add(edition);
			for (JsonElement day : element.getAsJsonObject().getAsJsonArray("days")) {
				issues.add(new SampleIssue(edition, today.minusDays(day.getAsInt())));
			}
		}
	}

	public String organization() {
		return organization;
	}

	public String organizationTitle() {
		return organizationTitle;
	}

	public List<Edition> editions() {
		return editions;
	}

	/** The edition's issues, newest first. */
	public List<SampleIssue> issuesOf(String editionId) {
		List<SampleIssue> result = new ArrayList<>();
		for (SampleIssue issue : issues) {
			if (issue.edition.id.equals(editionId)) {
				result.add(issue);
			}
		}
		result.sort(Comparator.comparing((SampleIssue issue) -> issue.date).reversed());
		return result;
	}

	public SampleIssue issue(String editionId, String number) {
		for (SampleIssue issue : issuesOf(editionId)) {
			if (issue.number.equals(number)) {
				return issue;
			}
		}
		return null;
	}

	/** The issue's base URL, "&lt;base&gt;/ccidist-ws/&lt;org&gt;/&lt;edition&gt;/issues/&lt;number&gt;/". */
	public String issueUrl(String base, SampleIssue issue) {
		return base + "/ccidist-ws/" + organization + "/" + issue.edition.id + "/issues/" + issue.number + "/";
	}

	/** The manifest of the issue as parsed JSON (its pages, articles and file sizes). */
	public JsonObject manifest(SampleIssue issue) {
		return JsonParser.parseString(new String(file(issue, "cciobjects.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A file of the issue's OPS folder, or null when the issue has none of that name. */
	public byte[] file(SampleIssue issue, String name) {
		if (name.equals("cciobjects.json")) {
			return manifests.computeIfAbsent(issue.number, number -> issueManifest(issue));
		}
		if (name.contains("..")) {
			return null;
		}
		String prefix = issue.articleId(""); // an article's files are named after its id
		return optionalResource("issues/" + issue.edition.template + "/OPS/"
				+ (name.startsWith(prefix) ? name.substring(prefix.length()) : name));
	}

	private byte[] issueManifest(SampleIssue issue) {
		JsonObject manifest = JsonParser.parseString(new String(
				resource("issues/" + issue.edition.template + "/OPS/cciobjects.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		JsonObject info = manifest.getAsJsonObject("issue");
		info.addProperty("id", issue.number);
		info.addProperty("publicationName", organizationTitle);
		info.addProperty("issueName", issue.title());
		info.addProperty("zoneCont", issue.edition.zone);
		info.addProperty("editionCont", issue.edition.id);
		info.addProperty("date", issue.date.toString());
		info.addProperty("publicationDate", issue.date.format(LONG_DATE));
		info.addProperty("lastUpdated", issue.date + "T00:00:00Z");
		for (String list : new String[] {"pages", "groups"}) {
			for (JsonElement element : manifest.getAsJsonArray(list)) {
				served(element.getAsJsonObject().getAsJsonArray("articles"), issue);
			}
		}
		for (JsonElement element : manifest.getAsJsonArray("articles")) {
			JsonObject article = element.getAsJsonObject();
			article.addProperty("id", issue.articleId(article.get("id").getAsString()));
			JsonObject resources = new JsonObject();
			for (Map.Entry<String, JsonElement> resource : article.getAsJsonObject("resources").entrySet()) {
				resources.add(issue.articleId(resource.getKey()), resource.getValue());
			}
			article.add("resources", resources);
			for (String list : new String[] {"content", "children"}) {
				for (JsonElement file : article.getAsJsonArray(list)) {
					for (String name : new String[] {"reference", "resource", "caption"}) {
						if (file.getAsJsonObject().has(name)) {
							file.getAsJsonObject().addProperty(name, issue.articleId(file.getAsJsonObject().get(name).getAsString()));
						}
					}
				}
			}
		}
		return new Gson().toJson(manifest).getBytes(StandardCharsets.UTF_8);
	}

	private static void served(JsonArray ids, SampleIssue issue) {
		for (int i = 0; i < ids.size(); i++) {
			ids.set(i, new JsonPrimitive(issue.articleId(ids.get(i).getAsString())));
		}
	}

	/** Number of pages of the issue. */
	public int pageCount(SampleIssue issue) {
		return manifest(issue).getAsJsonArray("pages").size();
	}

	private static byte[] resource(String name) {
		byte[] bytes = optionalResource(name);
		if (bytes == null) {
			throw new IllegalStateException("Missing sample resource " + ROOT + name);
		}
		return bytes;
	}

	private static byte[] optionalResource(String name) {
		try (InputStream in = SampleIssues.class.getClassLoader().getResourceAsStream(ROOT + name)) {
			return in == null ? null : ContentServer.readAll(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
