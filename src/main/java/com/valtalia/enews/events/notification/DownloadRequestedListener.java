package com.valtalia.enews.events.notification;

/**
 * Told when an issue download is requested, before the issue is known; it gets the objects
 * JSON URL.
 */
public interface DownloadRequestedListener {
	void downloadRequested(String requestedObjectJsonURL);
}
