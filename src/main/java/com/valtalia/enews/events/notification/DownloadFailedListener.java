package com.valtalia.enews.events.notification;

import com.valtalia.enews.events.CCIeNewsErrorInformation;

/**
 * Told when an issue download fails.
 */
public interface DownloadFailedListener {
	void downloadFailed(String issueId, CCIeNewsErrorInformation errorInformation);
}
