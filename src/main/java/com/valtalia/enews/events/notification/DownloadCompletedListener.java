package com.valtalia.enews.events.notification;

/**
 * Told when every file of an issue has been downloaded.
 */
public interface DownloadCompletedListener {
	void downloadCompleted(String issueId);
}
