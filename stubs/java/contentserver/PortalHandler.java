// Part of the content server that stands in for the publisher's servers: the native portal's publication and
// issue listings.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Below /ccidist-ws/&lt;org&gt;/publications/:
 * <ul>
 * <li>{@code ?json=true}: {@code {"publications": [{"title", "url"}]}}, one per edition (title as the
 * distribution gives it, "&lt;organizationTitle&gt;-&lt;edition&gt;"); url is the
 * publication's listing base ("…/publications/&lt;edition&gt;/").</li>
 * <li>{@code <edition>/issues/?limit=&epubName=&json=&skipSections=&draft=&fromDate=&toDate=}:
 * {@code {"issues": [issue, ...]}}, newest first, at most limit (20), as the distribution lists
 * them (title, cover URIs, url of the issue base, ...).</li>
 * </ul>
 */
class PortalHandler implements ContentServer.Handler {
	private final SampleIssues samples;
	private final DistributionHandler distribution;

	PortalHandler(SampleIssues samples, DistributionHandler distribution) {
		this.samples = samples;
		this.distribution = distribution;
	}

	@Override
	public ContentServer.Response handle(ContentServer.Request request) {
		List<String> parts = new ArrayList<>();
		for (String part : request.path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		if (parts.isEmpty()) {
			JsonArray publications = new JsonArray();
			for (SampleIssues.Edition edition : samples.editions()) {
				JsonObject publication = new JsonObject();
				publication.addProperty("title", samples.organizationTitle() + "-" + edition.title);
				publication.addProperty("url", request.base() + "/ccidist-ws/" + samples.organization() + "/publications/" + edition.id + "/");
				publications.add(publication);
			}
			JsonObject result = new JsonObject();
			result.add("publications", publications);
			return ContentServer.Response.json(result.toString());
		}
		if (parts.size() != 2 || !parts.get(1).equals("issues")) {
			return null;
		}
		String from = request.param("fromDate", null);
		String to = request.param("toDate", null);
		int limit = Integer.parseInt(request.param("limit", "20"));
		JsonArray issues = new JsonArray();
		for (SampleIssues.SampleIssue issue : samples.issuesOf(parts.get(0))) {
			if (issues.size() < limit && DistributionHandler.inRange(issue, from, to)) {
				issues.add(distribution.issueJson(request.base(), issue));
			}
		}
		JsonObject result = new JsonObject();
		result.add("issues", issues);
		return ContentServer.Response.json(result.toString());
	}
}
