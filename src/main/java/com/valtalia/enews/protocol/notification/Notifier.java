/*
 * Static event hub that decouples download and reading-history producers from their observers,
 * with one listener list per event kind and a matching add, remove and notify method for each.
 * Each notify method copies its list while holding that list's lock, releases the lock, then calls
 * every listener in the copy in registration order. Article, page and download-history events are
 * also forwarded to the reading-event listeners after their own listeners run. Completed, file and
 * page download events are followed by a progress event built from the issue state held by
 * IssueManager. All state is static, so registrations last for the life of the class loader.
 */
package com.valtalia.enews.protocol.notification;

import android.util.Log;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.CCIeNewsErrorInformation;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reading_history.CCIArticleEvent;
import com.valtalia.enews.reading_history.CCIDownloadEvent;
import com.valtalia.enews.reading_history.CCIEventModel;
import com.valtalia.enews.reading_history.CCIPageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Notifier
{
	/**
	 * Log tag shared by the notify methods that write an info line before dispatch.
	 */
	private static final String									TAG							= "Notifier";

	/**
	 * Each list is wrapped by Collections.synchronizedList, so a single add, remove or contains
	 * call locks the list on its own; iteration is not covered by that wrapper, which is why every
	 * notify method copies the list inside a synchronized block on the same object.
	 */
	private static final List<PageDownloadedListener>			pageDownloadedListeners		= Collections
																									.synchronizedList(new ArrayList<PageDownloadedListener>());
	private static final List<ArticleDownloadedListener>		articleDownloadedListeners	= Collections
																									.synchronizedList(new ArrayList<ArticleDownloadedListener>());
	private static final List<DownloadFailedListener>			downloadFailedListeners		= Collections
																									.synchronizedList(new ArrayList<DownloadFailedListener>());
	private static final List<DownloadReadyListener>			downloadReadyListeners		= Collections
																									.synchronizedList(new ArrayList<DownloadReadyListener>());
	private static final List<DownloadCompletedListener>		DOWNLOAD_COMPLETED_LISTENERs	= Collections
																									.synchronizedList(new ArrayList<DownloadCompletedListener>());
	private static final List<DownloadRequestedListener>		downloadRequestedListeners	= Collections
																									.synchronizedList(new ArrayList<DownloadRequestedListener>());
	private static final List<DownloadStartedListener>			downloadStartedListeners	= Collections
																									.synchronizedList(new ArrayList<DownloadStartedListener>());
	private static final List<FileDownloadedListener>			fileDownloadListeners		= Collections
																									.synchronizedList(new ArrayList<FileDownloadedListener>());
	private static final List<PageReadingHistoryListener>		pageReadingHistoryListeners		= Collections
																										.synchronizedList(new ArrayList<PageReadingHistoryListener>());
	private static final List<ArticleReadingHistoryListener>	articleReadingHistoryListeners	= Collections
																										.synchronizedList(new ArrayList<ArticleReadingHistoryListener>());
	private static final List<DownloadHistoryListener>			downloadHistoryListeners	= Collections
																									.synchronizedList(new ArrayList<DownloadHistoryListener>());
	/**
	 * Receives every event passed to readingEventOccurred, whether called directly or forwarded
	 * from articleEventOccurred, newDownloadEvent or pageViewed.
	 */
	private static final List<CCIReadingEventListener>			CCI_EVENT_LISTENERS			= Collections.synchronizedList(new ArrayList<CCIReadingEventListener>());

	/**
	 * Fed directly by onDownloadProgress and indirectly after downloadCompleted, fileDownloaded
	 * and pageDownloaded.
	 */
	private static final List<DownloadProgressListener>			downloadProgressListeners	= Collections.synchronizedList(new ArrayList<DownloadProgressListener>());

	/**
	 * None of the plain add methods checks for duplicates: a listener added twice is called twice
	 * per event, and one remove call takes out only its first copy.
	 */
	public static void addArticleDownloadedListener(final ArticleDownloadedListener listener)
	{
		articleDownloadedListeners.add(listener);
	}

	public static void addArticleReadingHistoryListener(final ArticleReadingHistoryListener listener)
	{
		articleReadingHistoryListeners.add(listener);
	}

	public static void addDownloadCompletedListener(final DownloadCompletedListener listener)
	{
		DOWNLOAD_COMPLETED_LISTENERs.add(listener);
	}

	public static void addDownloadFailedListener(final DownloadFailedListener listener)
	{
		downloadFailedListeners.add(listener);
	}

	public static void addDownloadHistoryListener(final DownloadHistoryListener listener)
	{
		downloadHistoryListeners.add(listener);
	}

	public static void addDownloadProgressListener(final DownloadProgressListener listener)
	{
		downloadProgressListeners.add(listener);
	}

	public static void addDownloadReadyListener(final DownloadReadyListener listener)
	{
		downloadReadyListeners.add(listener);
	}

	public static void addDownloadRequestedListener(final DownloadRequestedListener listener)
	{
		downloadRequestedListeners.add(listener);
	}

	public static void addDownloadStartedListener(final DownloadStartedListener listener)
	{
		downloadStartedListeners.add(listener);
	}

	public static void addFileDownloadListener(final FileDownloadedListener listener)
	{
		fileDownloadListeners.add(listener);
	}

	public static void addPageDownloadedListener(final PageDownloadedListener listener)
	{
		pageDownloadedListeners.add(listener);
	}

	/**
	 * Equality here is the listener's own equals, so an equal but distinct instance counts as
	 * already registered and is not added.
	 */
	public static void addPageDownloadedListenerIfNotExists(final PageDownloadedListener listener)
	{
		if (pageDownloadedListeners.contains(listener))
		{
			return;
		}

		pageDownloadedListeners.add(listener);
	}

	public static void addPageReadingHistoryListener(final PageReadingHistoryListener listener)
	{
		pageReadingHistoryListeners.add(listener);
	}

	public static void addReadingHistoryListener(final CCIReadingEventListener listener)
	{
		CCI_EVENT_LISTENERS.add(listener);
	}

	public static void articleDownloaded(final String issueId, final int articleIndex)
	{
		Log.i(TAG, "Article " + articleIndex + " of issue '" + issueId + "' fully downloaded");
		final List<ArticleDownloadedListener> listeners;
		// Copying under the lock lets listeners add or remove themselves during dispatch without
		// disturbing this round, and keeps the lock off while callbacks run; a listener added
		// mid-dispatch first hears the next event.
		synchronized (articleDownloadedListeners)
		{
			listeners = new ArrayList<ArticleDownloadedListener>(articleDownloadedListeners);
		}

		// If a listener throws, the rest of the copy is skipped and the exception reaches the
		// caller.
		for (final ArticleDownloadedListener listener : listeners)
		{
			listener.articleDownloaded(issueId, articleIndex);
		}
	}

	public static void articleEventOccurred(final CCIArticleEvent articleEvent)
	{
		final List<ArticleReadingHistoryListener> listeners;
		synchronized (articleReadingHistoryListeners)
		{
			listeners = new ArrayList<ArticleReadingHistoryListener>(articleReadingHistoryListeners);
		}

		for (final ArticleReadingHistoryListener listener : listeners)
		{
			listener.articleViewed(articleEvent);
		}

		// Forwarded only after the article listeners finish, so an observer registered on both
		// lists sees the article callback first, then the generic trackEvent with the same object.
		readingEventOccurred(articleEvent);
	}

	public static void downloadCompleted(final Issue issue)
	{
		Log.i(TAG, "Download finished for issue '" + issue + "'");
		final List<DownloadCompletedListener> listeners;
		synchronized (DOWNLOAD_COMPLETED_LISTENERs)
		{
			listeners = new ArrayList<DownloadCompletedListener>(DOWNLOAD_COMPLETED_LISTENERs);
		}
		for (final DownloadCompletedListener listener : listeners)
		{
			listener.downloadCompleted(issue);
		}

		// No progress event is sent when IssueManager has no data state for the issue id;
		// otherwise the issue's percent is read and sent as given.
		if (IssueManager.getInstance().getIssueDataState(issue.getId()) != null)
		{
			// Example: with one completed listener and one progress listener, a call for an issue
			// with a data state yields downloadCompleted(issue) and then
			// issueDownloadProgress(issue id, that state's percent).
			double percentDownloaded = IssueManager.getInstance().getIssueDataState(issue.getId())
					.getPercentDownloaded();
			onDownloadProgress(issue.getId(), percentDownloaded);
		}
	}

	public static void downloadFailed(final String issueId, final CCIeNewsErrorInformation errorInformation)
	{
		Log.i(TAG, "Download failed for issue '" + issueId + "'");
		final List<DownloadFailedListener> listeners;
		synchronized (downloadFailedListeners)
		{
			listeners = new ArrayList<DownloadFailedListener>(downloadFailedListeners);
		}

		// The error information object is handed to every listener unchanged; this event triggers
		// no progress update.
		for (final DownloadFailedListener listener : listeners)
		{
			listener.downloadFailed(issueId, errorInformation);
		}
	}

	public static void downloadReady(final String issueId)
	{
		Log.i(TAG, "Download ready for issue '" + issueId + "'");
		final List<DownloadReadyListener> listeners;
		synchronized (downloadReadyListeners)
		{
			listeners = new ArrayList<DownloadReadyListener>(downloadReadyListeners);
		}

		for (final DownloadReadyListener listener : listeners)
		{
			listener.downloadReady(issueId);
		}
	}

	/**
	 * @param cciobjectsJsonUrl the cciobjectsjsonurl of the issue that is requested for download
	 *
	 */
	public static void downloadRequested(final String cciobjectsJsonUrl)
	{
		Log.i(TAG, "Downloaded requested for issue with cciobjectsjsonUrl : " + cciobjectsJsonUrl);
		// Keyed by the cciobjects JSON URL rather than an issue id, so listeners here must match
		// on that URL.
		final List<DownloadRequestedListener> listeners;
		synchronized (downloadRequestedListeners)
		{
			listeners = new ArrayList<DownloadRequestedListener>(downloadRequestedListeners);
		}

		for (final DownloadRequestedListener listener : listeners)
		{
			listener.downloadRequested(cciobjectsJsonUrl);
		}
	}

	/**
	 * @param issue the issue whose download has started
	 */
	public static void downloadStarted(final Issue issue)
	{
		Log.i(TAG, "Downloaded requested for issue : " + issue);
		// Receives the Issue object itself, like downloadCompleted, unlike the id-based events.
		final List<DownloadStartedListener> listeners;
		synchronized (downloadStartedListeners)
		{
			listeners = new ArrayList<DownloadStartedListener>(downloadStartedListeners);
		}

		for (final DownloadStartedListener listener : listeners)
		{
			listener.downloadStarted(issue);
		}
	}

	/**
	 * Unlike page and article events, no log line is written before dispatch.
	 */
	public static void fileDownloaded(final String issueId, final String relativePathOnDevice)
	{
		final List<FileDownloadedListener> listeners;
		synchronized (fileDownloadListeners)
		{
			listeners = new ArrayList<FileDownloadedListener>(fileDownloadListeners);
		}
		for (final FileDownloadedListener listener : listeners)
		{
			listener.fileDownloaded(issueId, relativePathOnDevice);
		}

		// Same progress follow-up as downloadCompleted, so each downloaded file can refresh
		// progress observers.
		if (IssueManager.getInstance().getIssueDataState(issueId) != null)
		{
			onDownloadProgress(issueId, IssueManager.getInstance().getIssueDataState(issueId).getPercentDownloaded());
		}
	}

	/**
	 * Download-history listeners run first, then the same event goes on to the reading-event
	 * listeners.
	 */
	public static void newDownloadEvent(final CCIDownloadEvent downloadEvent)
	{
		final List<DownloadHistoryListener> listeners;
		synchronized (downloadHistoryListeners)
		{
			listeners = new ArrayList<DownloadHistoryListener>(downloadHistoryListeners);
		}

		for (final DownloadHistoryListener listener : listeners)
		{
			listener.issueDownloadEvent(downloadEvent);
		}

		readingEventOccurred(downloadEvent);
	}

	/**
	 * Public so producers can report progress directly; the value is passed through with no range
	 * check or rounding.
	 */
	public static void onDownloadProgress(String theStringIssueId, double theDoubleDownloadProgress)
	{
		final List<DownloadProgressListener> listeners;
		synchronized (downloadProgressListeners)
		{

			listeners = new ArrayList<DownloadProgressListener>(downloadProgressListeners);
		}

		for (final DownloadProgressListener listener : listeners)
		{
			listener.issueDownloadProgress(theStringIssueId, theDoubleDownloadProgress);
		}

	}

	public static void pageDownloaded(final String issueId, final int pageIndex)
	{
		Log.i(TAG, "Page " + pageIndex + " of issue '" + issueId + "' fully downloaded");

		final List<PageDownloadedListener> listeners;
		synchronized (pageDownloadedListeners)
		{
			listeners = new ArrayList<PageDownloadedListener>(pageDownloadedListeners);
		}

		for (final PageDownloadedListener listener : listeners)
		{
			listener.pageDownloaded(issueId, pageIndex);
		}

		// Progress follows each page notification only when IssueManager holds a data state for
		// the id.
		if (IssueManager.getInstance().getIssueDataState(issueId) != null)
		{
			onDownloadProgress(issueId, IssueManager.getInstance().getIssueDataState(issueId).getPercentDownloaded());
		}

	}

	public static void pageViewed(final CCIPageEvent pageEvent)
	{
		final List<PageReadingHistoryListener> listeners;
		synchronized (pageReadingHistoryListeners)
		{
			listeners = new ArrayList<PageReadingHistoryListener>(pageReadingHistoryListeners);
		}

		for (final PageReadingHistoryListener listener : listeners)
		{
			listener.pageViewed(pageEvent);
		}

		// Forwarded after the page listeners, mirroring article events.
		readingEventOccurred(pageEvent);
	}

	/**
	 * Accepts the base event model, so any event kind can be sent straight to the reading-event
	 * listeners without passing through a type-specific list.
	 */
	public static void readingEventOccurred(final CCIEventModel eventModel)
	{
		final List<CCIReadingEventListener> listeners;
		synchronized (CCI_EVENT_LISTENERS)
		{
			listeners = new ArrayList<CCIReadingEventListener>(CCI_EVENT_LISTENERS);
		}

		for (final CCIReadingEventListener listener : listeners)
		{
			listener.trackEvent(eventModel);
		}
	}

	/**
	 * Each remove method removes the first equal entry, if any; removing a listener that was never
	 * added does nothing.
	 */
	public static void removeArticleDownloadedListener(final ArticleDownloadedListener listener)
	{
		articleDownloadedListeners.remove(listener);
	}

	public static void removeArticleReadingHistoryListener(final ArticleReadingHistoryListener listener)
	{
		articleReadingHistoryListeners.remove(listener);
	}

	public static void removeDownloadCompletedListener(final DownloadCompletedListener listener)
	{
		DOWNLOAD_COMPLETED_LISTENERs.remove(listener);
	}

	public static void removeDownloadFailedListener(final DownloadFailedListener listener)
	{
		downloadFailedListeners.remove(listener);
	}

	public static void removeDownloadHistoryListener(final DownloadHistoryListener listener)
	{
		downloadHistoryListeners.remove(listener);
	}

	public static void removeDownloadProgressListener(final DownloadProgressListener listener)
	{
		downloadProgressListeners.remove(listener);
	}

	public static void removeDownloadReadyListener(final DownloadReadyListener listener)
	{
		downloadReadyListeners.remove(listener);
	}

	public static void removeDownloadRequestedListener(final DownloadRequestedListener listener)
	{
		downloadRequestedListeners.remove(listener);
	}

	public static void removeDownloadStartedListener(final DownloadStartedListener listener)
	{
		downloadStartedListeners.remove(listener);
	}

	public static void removeFileDownloadListener(final FileDownloadedListener listener)
	{
		fileDownloadListeners.remove(listener);
	}

	/**
	 * Takes Object, so any value may be passed; it removes the first entry equal to it, or
	 * nothing.
	 */
	public static void removePageDownloadedListener(final Object listener)
	{
		pageDownloadedListeners.remove(listener);
	}

	public static void removePageReadingHistoryListener(final PageReadingHistoryListener listener)
	{
		pageReadingHistoryListeners.remove(listener);
	}

	public static void removeReadingHistoryListener(final CCIReadingEventListener listener)
	{
		CCI_EVENT_LISTENERS.remove(listener);
	}

}
