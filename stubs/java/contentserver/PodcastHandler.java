// Part of the content server that stands in for the publisher's servers: the podcast feed the app's podcast
// tab reads and the episodes' audio. The feed is stubs/resources/contentserver/podcast/feed.json (podcast
// articles; "{base}" in it becomes this server's base URL); every episode's audio is the one short WAV
// shipped beside it (1 s, 8 kHz, 8-bit mono).
package contentserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Below /podcast/:
 * <ul>
 * <li>{@code feed}: the feed, a JSON array of articles; an episode's audio is its "audio" content entry.</li>
 * <li>{@code audio/<id>.wav}: an episode's audio, for the audio URLs the feed names; else 404.</li>
 * </ul>
 */
class PodcastHandler implements ContentServer.Handler {
	private static final String FEED = "contentserver/podcast/feed.json";
	private static final String AUDIO = "contentserver/podcast/episode.wav";

	@Override
	public ContentServer.Response handle(ContentServer.Request request) throws IOException {
		String feed = new String(resource(FEED), StandardCharsets.UTF_8).replace("{base}", request.base());
		if (request.path.equals("feed")) {
			return ContentServer.Response.json(feed);
		}
		if (request.path.startsWith("audio/") && request.path.endsWith(".wav")
				&& feed.contains("/podcast/" + request.path + "\"")) {
			return ContentServer.Response.file(request.path.substring(6), resource(AUDIO));
		}
		return null;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = PodcastHandler.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("Missing sample resource " + name);
			}
			return ContentServer.readAll(in);
		}
	}
}
