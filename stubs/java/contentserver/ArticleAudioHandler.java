// Part of the content server that stands in for the publisher's servers: the spoken articles the app's
// DigitalTTS asks for. The audio is one short silent MP3 shipped in stubs/resources/contentserver/audio
// (20 MPEG-1 Layer III frames, 32 kbit/s, mono), the same for every article.
package contentserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Below an issue's URL (/ccidist-ws/&lt;org&gt;/&lt;edition&gt;/issues/&lt;number&gt;/):
 * <ul>
 * <li>{@code getAudioMP3?articleId=<id>}: {@code {"audioMp3Url": "<issue url>audio/<id>.mp3"}} for an
 * article of the issue, else 404.</li>
 * <li>{@code audio/<id>.mp3}: the article's audio.</li>
 * </ul>
 * Every other path below /ccidist-ws/ goes to the distribution endpoints it wraps.
 */
class ArticleAudioHandler implements ContentServer.Handler {
	private static final String AUDIO = "contentserver/audio/article.mp3";

	private final SampleIssues samples;
	private final ContentServer.Handler distribution;

	ArticleAudioHandler(SampleIssues samples, ContentServer.Handler distribution) {
		this.samples = samples;
		this.distribution = distribution;
	}

	@Override
	public ContentServer.Response handle(ContentServer.Request request) throws IOException {
		List<String> parts = new ArrayList<>();
		for (String part : request.path.split("/")) {
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		boolean audioUrl = parts.size() == 5 && parts.get(4).equals("getAudioMP3");
		boolean audioFile = parts.size() == 6 && parts.get(4).equals("audio") && parts.get(5).endsWith(".mp3");
		if (!(parts.size() > 4 && parts.get(2).equals("issues") && (audioUrl || audioFile))) {
			return distribution.handle(request);
		}
		SampleIssues.SampleIssue issue = samples.issue(parts.get(1), parts.get(3));
		String articleId = audioUrl ? request.param("articleId", null) : parts.get(5).substring(0, parts.get(5).length() - 4);
		if (issue == null || !hasArticle(issue, articleId)) {
			return null;
		}
		if (audioFile) {
			return ContentServer.Response.file(parts.get(5), audio());
		}
		JsonObject json = new JsonObject();
		json.addProperty("audioMp3Url", samples.issueUrl(request.base(), issue) + "audio/"
				+ URLEncoder.encode(articleId, "UTF-8") + ".mp3");
		return ContentServer.Response.json(json.toString());
	}

	private boolean hasArticle(SampleIssues.SampleIssue issue, String articleId) {
		for (JsonElement article : samples.manifest(issue).getAsJsonArray("articles")) {
			if (article.getAsJsonObject().get("id").getAsString().equals(articleId)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] audio() throws IOException {
		try (InputStream in = ArticleAudioHandler.class.getClassLoader().getResourceAsStream(AUDIO)) {
			if (in == null) {
				throw new IllegalStateException("Missing sample resource " + AUDIO);
			}
			return ContentServer.readAll(in);
		}
	}
}
