// Stands in for the publisher's content servers (the *.example hosts the app and the SDK call): a small
// HTTP server on a free loopback port that serves the sample issues shipped in stubs/resources/contentserver.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * The content server. An endpoint is a {@link Handler} registered under a path prefix in
 * {@link #routes()}; the longest matching prefix answers. File answers ({@link Response#file})
 * get an ETag and Last-Modified, honour If-None-Match (304) and Range (206, 416), and are
 * gzipped for clients that accept it when they are text and no range was asked.
 *
 * <pre>
 *   ContentServer server = new ContentServer();
 *   String base = server.start(0);              // "http://127.0.0.1:41234"
 *   System.setProperty("epaper.server", base);  // the network stand-in sends *.example requests here
 * </pre>
 */
public class ContentServer {

	/** One endpoint. Returns null for "not mine" (404). */
	public interface Handler {
		Response handle(Request request) throws IOException;
	}

	public static final class Request {
		public final String method;
		/** Path below the route's prefix, without a leading "/" (e.g. "th/th_chennai/issues/"). */
		public final String path;
		public final Map<String, String> query;
		private final HttpExchange exchange;
		private final ContentServer server;
		private String body;

		Request(HttpExchange exchange, String path, ContentServer server) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = path;
			this.query = parseQuery(exchange.getRequestURI().getRawQuery());
			this.server = server;
		}

		public String param(String name, String fallback) {
			String value = query.get(name);
			return value == null || value.isEmpty() ? fallback : value;
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The request body as text ("" when there is none); read once. */
		public String body() throws IOException {
			if (body == null) {
				body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			}
			return body;
		}

		/** The server's own base URL, e.g. "http://127.0.0.1:41234". */
		public String base() {
			return server.baseUrl();
		}
	}

	public static final class Response {
		final int status;
		final String contentType;
		final byte[] body;
		final boolean file;

		private Response(int status, String contentType, byte[] body, boolean file) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
			this.file = file;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), false);
		}

		public static Response text(int status, String contentType, String text) {
			return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8), false);
		}

		/** A file's bytes: served with ETag, Range and gzip support. */
		public static Response file(String name, byte[] bytes) {
			return new Response(200, contentTypeOf(name), bytes, true);
		}
	}

	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private final SampleIssues sampleIssues;
	private final String lastModified;
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean rangeSupport = true;
	private volatile String breakPath;
	private volatile int breakAfter;
	private HttpServer server;
	private String baseUrl;

	public ContentServer() {
		sampleIssues = new SampleIssues();
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		lastModified = format.format(new Date());
		routes();
	}

	/** Every endpoint, one line each. Later endpoints go here. */
	private void routes() {
		DistributionHandler distribution = new DistributionHandler(sampleIssues);
		route("/ccidist-ws/", new ArticleAudioHandler(sampleIssues, distribution)); // editions, issue lists, issue files, change logs; article audio below an issue
		FavouritesHandler favourites = new FavouritesHandler(sampleIssues);
		route("/favourites", favourites::favourites); // a user's favourite articles: list, add, delete
		route("/getarticles", favourites::articles); // the details of articles by id
		route("/podcast/", new PodcastHandler()); // the podcast feed and its episodes' audio
		route("/ccidist-ws/" + sampleIssues.organization() + "/search", new SearchHandler(sampleIssues, favourites)); // archive search over the articles' text
		route("/ccidist-ws/" + sampleIssues.organization() + "/publications/", new PortalHandler(sampleIssues, distribution)); // the native portal's publications and their issues
	}

	public void route(String prefix, Handler handler) {
		routes.put(prefix, handler);
	}

	/** Starts on the loopback address; port 0 takes a free port. Returns the base URL. */
	public synchronized String start(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "content-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
		return baseUrl;
	}

	public String baseUrl() {
		return baseUrl;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The sample data (editions, issues, files), for tests that need to compare with what was served. */
	public SampleIssues sampleIssues() {
		return sampleIssues;
	}

	/** "GET /path [Range: ...]" for each request so far. */
	public List<String> requests() {
		return new ArrayList<>(requestLog);
	}

	/** false: answer every request with the whole file (200), as servers without range support do. */
	public void setRangeSupport(boolean supported) {
		rangeSupport = supported;
	}

	/** The next request whose path ends with pathSuffix gets afterBytes bytes, then the connection breaks. */
	public void breakNextResponse(String pathSuffix, int afterBytes) {
		breakAfter = afterBytes;
		breakPath = pathSuffix;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requestLog.add(exchange.getRequestMethod() + " " + path + (range != null ? " Range: " + range : ""));
		String prefix = null;
		for (String candidate : routes.keySet()) {
			if (path.startsWith(candidate) && (prefix == null || candidate.length() > prefix.length())) {
				prefix = candidate;
			}
		}
		Response response = null;
		try {
			if (prefix != null) {
				response = routes.get(prefix).handle(new Request(exchange, path.substring(prefix.length()), this));
			}
		} catch (RuntimeException e) {
			response = Response.text(500, "text/plain", String.valueOf(e));
		}
		if (response == null) {
			response = Response.text(404, "application/json", "{\"error\":\"not found\",\"path\":\"" + path + "\"}");
		}
		boolean broken = false;
		try {
			send(exchange, response, path);
		} catch (BrokenOnPurpose e) {
			// Left unclosed: closing would end the chunked body cleanly.
			broken = true;
			throw e;
		} finally {
			if (!broken) {
				exchange.close();
			}
		}
	}

	private static final class BrokenOnPurpose extends IOException {
		BrokenOnPurpose(String message) {
			super(message);
		}
	}

	private void send(HttpExchange exchange, Response response, String path) throws IOException {
		byte[] body = response.body;
		int status = response.status;
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		if (response.file && status == 200) {
			String etag = etag(body);
			exchange.getResponseHeaders().set("ETag", etag);
			exchange.getResponseHeaders().set("Last-Modified", lastModified);
			if (rangeSupport) {
				exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			}
			if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				exchange.sendResponseHeaders(304, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (rangeSupport && range != null && range.startsWith("bytes=")) {
				String[] bounds = range.substring(6).split("-", -1);
				long from = bounds[0].isEmpty() ? Math.max(0, body.length - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
				long to = bounds[0].isEmpty() || bounds[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(bounds[1]), body.length - 1);
				if (from >= body.length || from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				byte[] part = new byte[(int) (to - from + 1)];
				System.arraycopy(body, (int) from, part, 0, part.length);
				write(exchange, 206, part, path);
				return;
			}
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip") && isText(response.contentType)) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				body = zipped.toByteArray();
			}
		}
		write(exchange, status, body, path);
	}

	private void write(HttpExchange exchange, int status, byte[] body, String path) throws IOException {
		String broken = breakPath;
		if (broken != null && path.endsWith(broken) && body.length > breakAfter) {
			breakPath = null;
			// Chunked, so the client sees the break as an error rather than a short body.
			exchange.sendResponseHeaders(status, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, breakAfter);
			out.flush();
			throw new BrokenOnPurpose("connection broken on purpose after " + breakAfter + " bytes of " + path);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String etag(byte[] body) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(body);
			StringBuilder hex = new StringBuilder("\"");
			for (int i = 0; i < 8; i++) {
				hex.append(String.format("%02x", digest[i]));
			}
			return hex.append('"').toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String contentTypeOf(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".json")) return "application/json; charset=utf-8";
		if (lower.endsWith(".xhtml")) return "application/xhtml+xml; charset=utf-8";
		if (lower.endsWith(".html")) return "text/html; charset=utf-8";
		if (lower.endsWith(".css")) return "text/css; charset=utf-8";
		if (lower.endsWith(".js")) return "application/javascript; charset=utf-8";
		if (lower.endsWith(".xml")) return "application/atom+xml; charset=utf-8";
		if (lower.endsWith(".png")) return "image/png";
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
		if (lower.endsWith(".pdf")) return "application/pdf";
		if (lower.endsWith(".mp3")) return "audio/mpeg";
		if (lower.endsWith(".wav")) return "audio/wav";
		return "application/octet-stream";
	}

	private static boolean isText(String contentType) {
		return contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml")
				|| contentType.contains("javascript");
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(decode(key), decode(value));
		}
		return query;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return value;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) >= 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The start command: {@code ContentServer [port]} (0 or none: a free port). Prints the base URL and serves until killed. */
	public static void main(String[] args) throws Exception {
		ContentServer contentServer = new ContentServer();
		String base = contentServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Content server at " + base + "  (run the app with -Depaper.server=" + base + ")");
		Thread.currentThread().join();
	}
}
