package com.valtalia.enews.events.notification;

/**
 * Told each time the downloaded share of an issue changes, as a percentage from 0 to 100.
 */
public interface DownloadProgressListener {
	void issueDownloadProgress(String issueId, double downloadedPercent);
}
