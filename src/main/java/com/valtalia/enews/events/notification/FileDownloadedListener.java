package com.valtalia.enews.events.notification;

/**
 * Told when one file of an issue has been downloaded; downloadedFile is its path relative to the
 * issue.
 */
public interface FileDownloadedListener {
	void fileDownloaded(String issueId, String downloadedFile);
}
