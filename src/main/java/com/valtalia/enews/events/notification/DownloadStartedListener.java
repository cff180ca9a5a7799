package com.valtalia.enews.events.notification;

/**
 * Told when the download of an issue starts.
 */
public interface DownloadStartedListener {
	void downloadStarted(String issueId);
}
