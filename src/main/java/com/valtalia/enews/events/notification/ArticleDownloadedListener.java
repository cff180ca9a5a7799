package com.valtalia.enews.events.notification;

/**
 * Told when all files of one article of an issue are on the device.
 */
public interface ArticleDownloadedListener {
	void articleDownloaded(String issueId, int articleIndex);
}
