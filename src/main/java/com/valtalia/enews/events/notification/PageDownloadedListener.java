package com.valtalia.enews.events.notification;

/**
 * Told when all files of one page of an issue are on the device; pageIndex is the page's position
 * among all pages of the issue.
 */
public interface PageDownloadedListener {
	void pageDownloaded(String issueId, int pageIndex);
}
