package com.valtalia.enews.events.notification;

import android.util.Log;

import com.valtalia.enews.events.CCIEventModel;
import com.valtalia.enews.events.CCIPageEvent;
import com.valtalia.enews.events.CCISectionEvent;
import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.events.api.CCIReadingEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static event hub with one listener list per event type, ported from protocol.notification.Notifier
 * with String issue ids. Each fire method copies its list while holding that list's lock and calls
 * the listeners outside it, so a listener may add or remove listeners during dispatch; changes
 * apply from the next event. Listeners run on the caller's thread, and an exception from one
 * propagates to the caller and skips the rest. The download engine passes the issue's downloaded
 * percentage along with page, file and completion events, and progress listeners get it after the
 * event's own listeners.
 */
public class Notifier {
	private static final String TAG = "Notifier";

	private static final List<PageDownloadedListener> pageDownloadedListeners = Collections
			.synchronizedList(new ArrayList<PageDownloadedListener>());
	private static final List<ArticleDownloadedListener> articleDownloadedListeners = Collections
			.synchronizedList(new ArrayList<ArticleDownloadedListener>());
	private static final List<DownloadFailedListener> downloadFailedListeners = Collections
			.synchronizedList(new ArrayList<DownloadFailedListener>());
	private static final List<DownloadCompletedListener> downloadCompletedListeners = Collections
			.synchronizedList(new ArrayList<DownloadCompletedListener>());
	private static final List<DownloadRequestedListener> downloadRequestedListeners = Collections
			.synchronizedList(new ArrayList<DownloadRequestedListener>());
	private static final List<DownloadStartedListener> downloadStartedListeners = Collections
			.synchronizedList(new ArrayList<DownloadStartedListener>());
	private static final List<FileDownloadedListener> fileDownloadListeners = Collections
			.synchronizedList(new ArrayList<FileDownloadedListener>());
	private static final List<DownloadProgressListener> downloadProgressListeners = Collections
			.synchronizedList(new ArrayList<DownloadProgressListener>());
	private static final List<CCIReadingEventListener> readingEventListeners = Collections
			.synchronizedList(new ArrayList<CCIReadingEventListener>());

	/**
	 * The copy is taken under the list's own monitor, which iteration of a synchronized list needs.
	 */
	private static <T> List<T> snapshot(List<T> listeners) {
		synchronized (listeners) {
			return new ArrayList<T>(listeners);
		}
	}

	/**
	 * The add methods allow duplicates, and a listener added twice is called twice per event. The
	 * remove methods take out only the first occurrence.
	 */
	public static void addArticleDownloadedListener(final ArticleDownloadedListener listener) {
		articleDownloadedListeners.add(listener);
	}

	public static void addDownloadCompletedListener(final DownloadCompletedListener listener) {
		downloadCompletedListeners.add(listener);
	}

	public static void addDownloadFailedListener(final DownloadFailedListener listener) {
		downloadFailedListeners.add(listener);
	}

	public static void addDownloadProgressListener(final DownloadProgressListener listener) {
		downloadProgressListeners.add(listener);
	}

	public static void addDownloadRequestedListener(final DownloadRequestedListener listener) {
		downloadRequestedListeners.add(listener);
	}

	public static void addDownloadStartedListener(final DownloadStartedListener listener) {
		downloadStartedListeners.add(listener);
	}

	public static void addFileDownloadListener(final FileDownloadedListener listener) {
		fileDownloadListeners.add(listener);
	}

	public static void addPageDownloadedListener(final PageDownloadedListener listener) {
		pageDownloadedListeners.add(listener);
	}

	public static void addReadingHistoryListener(final CCIReadingEventListener listener) {
		readingEventListeners.add(listener);
	}

	public static void removeArticleDownloadedListener(final ArticleDownloadedListener listener) {
		articleDownloadedListeners.remove(listener);
	}

	public static void removeDownloadCompletedListener(final DownloadCompletedListener listener) {
		downloadCompletedListeners.remove(listener);
	}

	public static void removeDownloadFailedListener(final DownloadFailedListener listener) {
		downloadFailedListeners.remove(listener);
	}

	public static void removeDownloadProgressListener(final DownloadProgressListener listener) {
		downloadProgressListeners.remove(listener);
	}

	public static void removeDownloadRequestedListener(final DownloadRequestedListener listener) {
		downloadRequestedListeners.remove(listener);
	}

	public static void removeDownloadStartedListener(final DownloadStartedListener listener) {
		downloadStartedListeners.remove(listener);
	}

	public static void removeFileDownloadListener(final FileDownloadedListener listener) {
		fileDownloadListeners.remove(listener);
	}

	public static void removePageDownloadedListener(final PageDownloadedListener listener) {
		pageDownloadedListeners.remove(listener);
	}

	public static void removeReadingHistoryListener(final CCIReadingEventListener listener) {
		readingEventListeners.remove(listener);
	}

	/**
	 * @param requestedObjectJsonUrl the objects JSON URL of the issue requested for download
	 */
	public static void downloadRequested(final String requestedObjectJsonUrl) {
		Log.i(TAG, "Download requested for issue with cciobjectsjsonUrl : " + requestedObjectJsonUrl);
		for (final DownloadRequestedListener listener : snapshot(downloadRequestedListeners)) {
			listener.downloadRequested(requestedObjectJsonUrl);
		}
	}

	public static void downloadStarted(final String issueId) {
		Log.i(TAG, "Download started for issue '" + issueId + "'");
		for (final DownloadStartedListener listener : snapshot(downloadStartedListeners)) {
			listener.downloadStarted(issueId);
		}
	}

	public static void fileDownloaded(final String issueId, final String relativePathOnDevice,
			final double percentDownloaded) {
		for (final FileDownloadedListener listener : snapshot(fileDownloadListeners)) {
			listener.fileDownloaded(issueId, relativePathOnDevice);
		}
		onDownloadProgress(issueId, percentDownloaded);
	}

	/**
	 * @param pageIndex         the page's position among all pages of the issue
	 * @param percentDownloaded the issue's downloaded percentage once this page is complete
	 */
	public static void pageDownloaded(final String issueId, final int pageIndex, final double percentDownloaded) {
		Log.i(TAG, "Page " + pageIndex + " of issue '" + issueId + "' fully downloaded");
		for (final PageDownloadedListener listener : snapshot(pageDownloadedListeners)) {
			listener.pageDownloaded(issueId, pageIndex);
		}
		onDownloadProgress(issueId, percentDownloaded);
	}

	public static void articleDownloaded(final String issueId, final int articleIndex) {
		Log.i(TAG, "Article " + articleIndex + " of issue '" + issueId + "' fully downloaded");
		for (final ArticleDownloadedListener listener : snapshot(articleDownloadedListeners)) {
			listener.articleDownloaded(issueId, articleIndex);
		}
	}

	public static void downloadCompleted(final String issueId, final double percentDownloaded) {
		Log.i(TAG, "Download finished for issue '" + issueId + "'");
		for (final DownloadCompletedListener listener : snapshot(downloadCompletedListeners)) {
			listener.downloadCompleted(issueId);
		}
		onDownloadProgress(issueId, percentDownloaded);
	}

	public static void downloadFailed(final String issueId, final CCIeNewsErrorInformation errorInformation) {
		Log.i(TAG, "Download failed for issue '" + issueId + "'");
		for (final DownloadFailedListener listener : snapshot(downloadFailedListeners)) {
			listener.downloadFailed(issueId, errorInformation);
		}
	}

	public static void onDownloadProgress(final String issueId, final double percentDownloaded) {
		for (final DownloadProgressListener listener : snapshot(downloadProgressListeners)) {
			listener.issueDownloadProgress(issueId, percentDownloaded);
		}
	}

	/**
	 * Page views go to the reading-event listeners like every other reading event.
	 */
	public static void pageViewed(final CCIPageEvent pageEvent) {
		readingEventOccurred(pageEvent);
	}

	public static void sectionNavigated(final CCISectionEvent sectionEvent) {
		readingEventOccurred(sectionEvent);
	}

	public static void readingEventOccurred(final CCIEventModel eventModel) {
		for (final CCIReadingEventListener listener : snapshot(readingEventListeners)) {
			listener.trackEvent(eventModel);
		}
	}
}
