package com.valtalia.enews.protocol.internal;

import android.net.Uri;
import android.util.Log;

import com.valtalia.enews.activities.pageview.NavigationHistoryController;
import com.valtalia.enews.api.CCIIssueDataState;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.IssueDownloadState;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.http.DownloadQueue;
import com.valtalia.enews.protocol.http.HttpFileDownloader;
import com.valtalia.enews.util.FileBatchIO;
import com.valtalia.enews.util.FileManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of issues and their downloads.
 * <p>
 * Storage, under the app directory (FileManager): {@code issues/issues.json} lists the issues with
 * their manifest URL, state, last update and auto-delete lock; {@code issues/<id>/OPS/} holds an
 * issue's manifest (cciobjects.json) and files; {@code temp/issues/<id>/OPS/} holds partly
 * downloaded files. An issue id is InternalURLHandler.issueIdFromIssueUrl of its manifest URL.
 * <p>
 * A download runs on its own thread: it fetches the manifest, builds the Issue, then fetches the
 * files in DownloadQueue's order through HttpFileDownloader (resuming partial files), firing
 * Notifier's events and the callbacks given to startBackgroundDownload / resumeDownloading.
 * Suspending stops it (also during a retry wait); a failed file leaves the issue SUSPENDED, a
 * failed manifest forgets it. At start a download that was running becomes SUSPENDED.
 */
public class IssueManager {
	private static final String TAG = "IssueManager";
	private static final String REGISTRY = "issues/issues.json";
	private static IssueManager instance;
	private static final Object REGISTRY_LOCK = new Object();

	private final Map<String, Entry> entries = new LinkedHashMap<>();
	private final NavigationHistoryController navigationHistoryController = new NavigationHistoryController();

	private static final class Entry {
		final IssueDataState state;
		volatile Issue issue;
		final List<IssueDownloadCallback> callbacks = new CopyOnWriteArrayList<>();
		final Set<IssueDownloadCallback> opened = Collections.newSetFromMap(new IdentityHashMap<IssueDownloadCallback, Boolean>());
		volatile Map<String, String> headers;
		volatile int startPageIndex;
		Thread worker;
		int generation;
		boolean deleted;

		Entry(IssueDataState state) {
			this.state = state;
		}
	}

	public static synchronized IssueManager getInstance() {
		if (instance == null) {
			instance = new IssueManager();
		}
		return instance;
	}

	private IssueManager() {
		load();
	}

	/** The page view's back stack; it holds the history of one issue at a time. */
	public NavigationHistoryController getNavigationHistoryController() {
		return navigationHistoryController;
	}

	/** The issue, or null when it is unknown or its manifest is not in yet. */
	public Issue get(String issueId) {
		Entry entry = entry(issueId);
		return entry == null ? null : entry.issue;
	}

	/** The issue's data state, or null for an unknown issue. */
	public CCIIssueDataState getIssueDataState(String issueId) {
		Entry entry = entry(issueId);
		return entry == null ? null : entry.state;
	}

	public List<CCIIssueDataState> getIssueDataStates() {
		synchronized (entries) {
			List<CCIIssueDataState> states = new ArrayList<>();
			for (Entry entry : entries.values()) {
				states.add(entry.state);
			}
			return states;
		}
	}

	public int getNumberOfCurrentIssues() {
		synchronized (entries) {
			return entries.size();
		}
	}

	/** Whether the issue's current page and its style files are on disk. */
	public boolean isIssueOpenAble(String issueId) {
		Issue issue = get(issueId);
		return issue != null && isOpenable(issue);
	}

	private static boolean isOpenable(Issue issue) {
		Page page = issue.getCurrentPage();
		if (page == null || !issue.hasResourcesForPage(page)) {
			return false;
		}
		List<String> styleFiles = !"html".equalsIgnoreCase(issue.getPageType()) && issue.isDigital()
				? Arrays.asList("script.js", "articleview.css") : issue.getResourceFiles();
		for (String file : styleFiles) {
			if (!issue.getFile(file).exists()) {
				return false;
			}
		}
		return true;
	}

	private Entry entry(String issueId) {
		synchronized (entries) {
			return issueId == null ? null : entries.get(issueId);
		}
	}

	/**
	 * Downloads the issue at cciObjectsJsonUrl ("&lt;base&gt;OPS/cciobjects.json") in the background.
	 * A downloaded issue opens and completes, and checks for updates; one being downloaded gains the
	 * callback; a suspended one resumes.
	 *
	 * @param startPageIndex the page to show (and fetch) first; out of range means the first page
	 * @param headers        sent with every request (e.g. the session cookie)
	 */
	public void startBackgroundDownload(String cciObjectsJsonUrl, int startPageIndex, Map<String, String> headers,
			IssueDownloadCallback callback) {
		Notifier.downloadRequested(cciObjectsJsonUrl);
		String issueId = InternalURLHandler.issueIdFromIssueUrl(cciObjectsJsonUrl);
		Entry entry;
		synchronized (entries) {
			entry = entries.get(issueId);
			if (entry == null) {
				entry = new Entry(new IssueDataState(issueId, cciObjectsJsonUrl));
				entries.put(issueId, entry);
			}
		}
		entry.headers = headers;
		entry.startPageIndex = startPageIndex;
		if (entry.issue != null && startPageIndex > 0 && startPageIndex < entry.issue.getPages().size()) {
			entry.issue.setCurrentPage(startPageIndex);
		}
		start(entry, callback);
	}

	/** Continues a suspended download; for an unknown issue the callback hears downloadFailed. */
	public void resumeDownloading(String issueId, IssueDownloadCallback callback) {
		Entry entry = entry(issueId);
		if (entry == null) {
			if (callback != null) {
				callback.downloadFailed(issueId, new CCIeNewsErrorInformation("Unknown issue",
						"No issue " + issueId + " on this device", "Download the issue again", -1, null));
			}
			return;
		}
		start(entry, callback);
	}

	private void start(final Entry entry, IssueDownloadCallback callback) {
		Issue done = null;
		Issue running = null;
		synchronized (entry) {
			if (callback != null && !entry.callbacks.contains(callback)) {
				entry.callbacks.add(callback);
			}
			Issue issue = entry.issue;
			if (entry.state.downloadState == IssueDownloadState.DOWNLOADED && issue != null) {
				done = issue;
			} else if (entry.worker != null && entry.state.downloadState == IssueDownloadState.DOWNLOADING) {
				running = issue;
			} else {
				startWorker(entry);
			}
		}
		if (done != null) {
			checkForUpdates(entry);
		}
		if (callback != null && done != null) {
			callback.openIssue(done);
			callback.downloadCompleted(done);
		} else if (callback != null && running != null) {
			callback.downloadStarted(entry.state.issueId);
			openIfReady(entry);
		}
	}

	/** Called holding the entry's lock. */
	private void startWorker(final Entry entry) {
		final Thread previous = entry.worker;
		final int generation = ++entry.generation;
		entry.state.downloadState = IssueDownloadState.DOWNLOADING;
		entry.worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A suspended run may still be finishing its last file.
					if (previous != null) {
						previous.join();
					}
					download(entry, generation);
				} catch (InterruptedException e) {
					Log.i(TAG, "Download of " + entry.state.issueId + " stopped before it began");
				} finally {
					synchronized (entry) {
						if (entry.worker == Thread.currentThread()) {
							entry.worker = null;
						}
					}
				}
			}
		}, "issue-download-" + entry.state.issueId);
		entry.worker.start();
	}

	/**
	 * Asks the downloaded issue's change log (IssueUpdateManager) what changed since its last
	 * update, in the background, and fetches those files again; a changed manifest is read again
	 * and any file it adds is downloaded. A failed check or fetch keeps the last update date, so the
	 * next opening asks again.
	 */
	private void checkForUpdates(final Entry entry) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					update(entry);
				} catch (Exception e) {
					Log.e(TAG, "Update check of issue " + entry.state.issueId + " failed", e);
				}
			}
		}, "issue-update-" + entry.state.issueId).start();
	}

	private void update(Entry entry) throws JSONException {
		Issue issue = entry.issue;
		IssueUpdateManager.Result result = IssueUpdateManager.Companion.checkForUpdates(issue, entry.headers);
		if (!(result instanceof IssueUpdateManager.Result.SuccessResult) || entry.deleted) {
			return;
		}
		String opsUrl = InternalURLHandler.OPSUrlFromCCIObjectJsonUrl(entry.state.cciObjectsJsonUrl);
		HttpFileDownloader downloader = new HttpFileDownloader();
		boolean manifestChanged = false;
		for (Uri link : ((IssueUpdateManager.Result.SuccessResult) result).getData()) {
			String url = link.toString();
			String name = url.split("\\?")[0];
			if (!name.startsWith(opsUrl)) {
				continue;
			}
			name = name.substring(opsUrl.length());
			if (downloader.get(entry.state.cciObjectsJsonUrl, url, entry.headers,
					issue.getFile(name)) instanceof HttpFileDownloader.FailedResult) {
				return;
			}
			Notifier.fileDownloaded(entry.state.issueId, issuePath(entry.state.issueId) + "OPS/" + name, 100);
			manifestChanged |= name.equals("cciobjects.json");
		}
		if (manifestChanged) {
			Issue updated = readIssue(entry.state, issue.getFile("cciobjects.json"));
			Map<String, Long> sizes = updated.getAllFileSizes();
			synchronized (entry) {
				entry.issue = updated;
				if (!entry.deleted && sum(sizes, updated) < sum(sizes, null)) {
					startWorker(entry);
				}
			}
		}
		entry.state.lastUpdatedDate = now();
		save();
	}

	private static String now() {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso.format(new Date());
	}

	/** Stops the issue's download; it stays SUSPENDED with its files until resumed. */
	public void suspendDownloading(String issueId) {
		Entry entry = entry(issueId);
		if (entry == null) {
			return;
		}
		synchronized (entry) {
			entry.generation++;
			if (entry.worker != null) {
				entry.worker.interrupt();
			}
			if (entry.state.downloadState == IssueDownloadState.DOWNLOADING) {
				entry.state.downloadState = IssueDownloadState.SUSPENDED;
			}
		}
		save();
	}

	/** Locks the issue against auto delete, or unlocks it; kept in the registry. */
	public void setLockedFromAutoDelete(String issueId, boolean locked) {
		Entry entry = entry(issueId);
		if (entry == null) {
			return;
		}
		entry.state.lockedFromAutoDelete = locked;
		save();
	}

	/** Stops the issue's download and removes its files and its record. */
	public void delete(String issueId) {
		Entry entry;
		synchronized (entries) {
			entry = entries.remove(issueId);
		}
		if (entry == null) {
			return;
		}
		synchronized (entry) {
			entry.generation++;
			entry.deleted = true;
			if (entry.worker != null) {
				entry.worker.interrupt();
			}
		}
		save();
		synchronized (entry) { // its stopping download may be deleting the same files
			FileManager.getInstance().delete(issuePath(issueId));
		}
	}

	/** Forgets every callback (their screens are going); downloads go on. */
	public void clearCallbacks() {
		synchronized (entries) {
			for (Entry entry : entries.values()) {
				entry.callbacks.clear();
			}
		}
	}

	private void download(Entry entry, int generation) {
		String issueId = entry.state.issueId;
		try {
			if (entry.issue == null && !fetchManifest(entry, generation)) {
				return;
			}
			Issue issue = entry.issue;
			Map<String, Long> sizes = issue.getAllFileSizes();
			entry.state.totalBytes = sum(sizes, null);
			entry.state.downloadedBytes = sum(sizes, issue);
			save();
			if (stopped(entry, generation)) {
				return;
			}
			Notifier.downloadStarted(issueId);
			for (IssueDownloadCallback callback : entry.callbacks) {
				callback.downloadStarted(issueId);
			}
			openIfReady(entry);

			Map<String, String> revisions = new LinkedHashMap<>();
			for (Article article : issue.getArticles()) {
				revisions.putAll(article.getLastRevMapForFiles());
			}
			String opsUrl = InternalURLHandler.OPSUrlFromCCIObjectJsonUrl(entry.state.cciObjectsJsonUrl);
			HttpFileDownloader downloader = new HttpFileDownloader();
			DownloadQueue queue = new DownloadQueue(issue);
			for (String name; (name = queue.nextFileName()) != null;) {
				String revision = revisions.get(name);
				String url = opsUrl + name + (revision == null || revision.isEmpty() ? "" : "?rev=" + revision);
				HttpFileDownloader.Result result = downloader.get(entry.state.cciObjectsJsonUrl, url, entry.headers,
						issue.getFile(name));
				if (stopped(entry, generation)) {
					return;
				}
				if (result instanceof HttpFileDownloader.FailedResult) {
					HttpFileDownloader.FailedResult failed = (HttpFileDownloader.FailedResult) result;
					entry.state.downloadState = IssueDownloadState.SUSPENDED;
					save();
					fail(entry, new CCIeNewsErrorInformation("The issue could not be downloaded completely",
							failed.message, "Check the connection, then resume the download", failed.responseCode,
							failed.exceptionMessage));
					return;
				}
				Long size = sizes.get(name);
				entry.state.downloadedBytes += size != null ? size : issue.getFile(name).length();
				double percent = entry.state.getPercentDownloaded();
				Notifier.fileDownloaded(issueId, issuePath(issueId) + "OPS/" + name, percent);
				for (IssueDownloadCallback callback : entry.callbacks) {
					callback.issueDownloadProgress(issueId, percent);
				}
				openIfReady(entry);
			}
			// The queue reports a finished page or article on each call; collect what it still owes.
			for (int i = 0; i < issue.getPages().size() + issue.getArticles().size(); i++) {
				queue.nextFileName();
			}
			synchronized (entry) {
				if (entry.generation != generation) {
					return;
				}
				entry.state.downloadState = IssueDownloadState.DOWNLOADED;
			}
			save();
			Notifier.downloadCompleted(issueId, 100);
			openIfReady(entry);
			for (IssueDownloadCallback callback : entry.callbacks) {
				callback.downloadCompleted(issue);
			}
		} catch (JSONException | RuntimeException e) {
			Log.e(TAG, "Download of issue " + issueId + " failed", e);
			if (!stopped(entry, generation)) {
				entry.state.downloadState = IssueDownloadState.SUSPENDED;
				save();
				fail(entry, new CCIeNewsErrorInformation("The issue could not be read", e.getMessage(),
						"Download the issue again later", -1, e.toString()));
			}
		}
	}

	/** Fetches and parses the manifest; on failure forgets the issue and reports it. */
	private boolean fetchManifest(Entry entry, int generation) throws JSONException {
		String issueId = entry.state.issueId;
		String url = entry.state.cciObjectsJsonUrl;
		File manifest = FileManager.getInstance().getFile(issuePath(issueId) + "OPS/cciobjects.json");
		HttpFileDownloader.Result result = new HttpFileDownloader().get(url, url, null, entry.headers, manifest);
		if (stopped(entry, generation)) {
			return false;
		}
		if (result instanceof HttpFileDownloader.FailedResult) {
			HttpFileDownloader.FailedResult failed = (HttpFileDownloader.FailedResult) result;
			synchronized (entries) {
				entries.remove(issueId);
			}
			save();
			FileManager.getInstance().delete(issuePath(issueId));
			fail(entry, new CCIeNewsErrorInformation("The issue could not be found or reached", failed.message,
					"Check the issue address and the connection, then try again", failed.responseCode,
					failed.exceptionMessage));
			return false;
		}
		Issue issue = readIssue(entry.state, manifest);
		int start = entry.startPageIndex;
		if (start > 0 && start < issue.getPages().size()) {
			issue.setCurrentPage(start);
		}
		entry.state.lastUpdatedDate = now();
		entry.issue = issue;
		return true;
	}

	/**
	 * True once the run was suspended or the issue deleted; a deleted issue's files go again, unless
	 * the issue is being downloaded anew.
	 */
	private boolean stopped(Entry entry, int generation) {
		synchronized (entry) {
			if (entry.generation == generation) {
				return false;
			}
		}
		synchronized (entry) {
			if (entry.deleted && entry(entry.state.issueId) == null) {
				FileManager.getInstance().delete(issuePath(entry.state.issueId));
			}
		}
		return true;
	}

	private void openIfReady(Entry entry) {
		Issue issue = entry.issue;
		if (issue == null || !isOpenable(issue)) {
			return;
		}
		for (IssueDownloadCallback callback : entry.callbacks) {
			boolean first;
			synchronized (entry.opened) {
				first = entry.opened.add(callback);
			}
			if (first) {
				callback.openIssue(issue);
			}
		}
	}

	private void fail(Entry entry, CCIeNewsErrorInformation error) {
		Log.w(TAG, "Download of issue " + entry.state.issueId + " failed: " + error.getErrorReason());
		Notifier.downloadFailed(entry.state.issueId, error);
		for (IssueDownloadCallback callback : entry.callbacks) {
			callback.downloadFailed(entry.state.issueId, error);
		}
	}

	/** Sum of the sizes; with an issue, only of the files it has on disk. */
	private static long sum(Map<String, Long> sizes, Issue onDisk) {
		long total = 0;
		for (Map.Entry<String, Long> file : sizes.entrySet()) {
			if (onDisk == null || onDisk.getFile(file.getKey()).exists()) {
				total += file.getValue();
			}
		}
		return total;
	}

	/** The issue as its manifest on disk describes it. */
	private static Issue readIssue(IssueDataState state, File manifest) throws JSONException {
		return new Issue(state.issueId, state.cciObjectsJsonUrl, new JSONObject(FileBatchIO.readText(manifest)),
				issuePath(state.issueId));
	}

	private static String issuePath(String issueId) {
		return "issues/" + issueId + "/";
	}

	/** {"publications": [{"publicationName", "issues": [{"id", "date": "2024-05-01", "size": "1.25 MB"}]}]} */
	public JSONObject getIssueInformationInJSONFormat() {
		Map<String, JSONArray> byPublication = new LinkedHashMap<>();
		try {
			for (Entry entry : entriesSnapshot()) {
				Issue issue = entry.issue;
				if (issue == null) {
					continue;
				}
				JSONArray issues = byPublication.get(issue.getPublicationName());
				if (issues == null) {
					issues = new JSONArray();
					byPublication.put(issue.getPublicationName(), issues);
				}
				issues.put(new JSONObject().put("id", issue.getId()).put("date", issue.getDate())
						.put("size", megabytes(entry.state.getDownloadedBytes())));
			}
			JSONArray publications = new JSONArray();
			for (Map.Entry<String, JSONArray> publication : byPublication.entrySet()) {
				publications.put(new JSONObject().put("publicationName", publication.getKey())
						.put("issues", publication.getValue()));
			}
			return new JSONObject().put("publications", publications);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The portal's list of issues on the device (CCI.setData):
	 * {"issues": [{"id", "url", "state", "percentDownloaded", "size", "publicationName", "issueName", "date"}]}
	 */
	public String createIssuesJson() {
		try {
			JSONArray issues = new JSONArray();
			for (Entry entry : entriesSnapshot()) {
				Issue issue = entry.issue;
				JSONObject json = new JSONObject().put("id", entry.state.issueId)
						.put("url", entry.state.cciObjectsJsonUrl).put("state", entry.state.downloadState.name())
						.put("percentDownloaded", entry.state.getPercentDownloaded())
						.put("size", megabytes(entry.state.getDownloadedBytes()));
				if (issue != null) {
					json.put("publicationName", issue.getPublicationName()).put("issueName", issue.getIssueName())
							.put("date", issue.getDate());
				}
				issues.put(json);
			}
			return new JSONObject().put("issues", issues).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String megabytes(long bytes) {
		return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024));
	}

	private List<Entry> entriesSnapshot() {
		synchronized (entries) {
			return new ArrayList<>(entries.values());
		}
	}

	private void save() {
		try {
			JSONArray issues = new JSONArray();
			for (Entry entry : entriesSnapshot()) {
				IssueDataState state = entry.state;
				issues.put(new JSONObject().put("id", state.issueId).put("url", state.cciObjectsJsonUrl)
						.put("state", state.downloadState.name()).put("lastUpdated", state.lastUpdatedDate)
						.put("locked", state.lockedFromAutoDelete));
			}
			String json = new JSONObject().put("issues", issues).toString();
			synchronized (REGISTRY_LOCK) {
				File registry = FileManager.getInstance().getFile(REGISTRY);
				File written = new File(registry.getPath() + ".new");
				registry.getParentFile().mkdirs();
				FileBatchIO.write(json, written);
				if (!written.renameTo(registry)) {
					Log.w(TAG, "Could not replace " + registry);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load() {
		File registry = FileManager.getInstance().getFile(REGISTRY);
		if (!registry.exists()) {
			return;
		}
		try {
			JSONArray issues = new JSONObject(FileBatchIO.readText(registry)).getJSONArray("issues");
			for (int i = 0; i < issues.length(); i++) {
				JSONObject json = issues.getJSONObject(i);
				IssueDataState state = new IssueDataState(json.getString("id"), json.getString("url"));
				state.downloadState = IssueDownloadState.valueOf(json.optString("state", "NOT_DOWNLOADED"));
				if (state.downloadState == IssueDownloadState.DOWNLOADING) {
					state.downloadState = IssueDownloadState.SUSPENDED;
				}
				state.lastUpdatedDate = json.optString("lastUpdated", "");
				state.lockedFromAutoDelete = json.optBoolean("locked", false);
				Entry entry = new Entry(state);
				File manifest = FileManager.getInstance().getFile(issuePath(state.issueId) + "OPS/cciobjects.json");
				if (manifest.exists()) {
					try {
						entry.issue = readIssue(state, manifest);
						Map<String, Long> sizes = entry.issue.getAllFileSizes();
						state.totalBytes = sum(sizes, null);
						state.downloadedBytes = sum(sizes, entry.issue);
					} catch (JSONException | RuntimeException e) {
						Log.e(TAG, "Issue " + state.issueId + " has an unreadable manifest", e);
					}
				}
				entries.put(state.issueId, entry);
			}
		} catch (JSONException | RuntimeException e) {
			Log.e(TAG, "Unreadable issue registry " + registry, e);
		}
	}
}
