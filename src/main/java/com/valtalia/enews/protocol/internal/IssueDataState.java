package com.valtalia.enews.protocol.internal;

import com.valtalia.enews.api.CCIIssueDataState;
import com.valtalia.enews.model.IssueDownloadState;

/**
 * IssueManager's record of one issue; the fields IssueManager keeps on disk are the URL, state,
 * last update and lock; the byte counts come from the files on disk.
 */
class IssueDataState implements CCIIssueDataState {
	final String issueId;
	final String cciObjectsJsonUrl;
	volatile IssueDownloadState downloadState = IssueDownloadState.NOT_DOWNLOADED;
	volatile long downloadedBytes;
	volatile long totalBytes;
	volatile boolean lockedFromAutoDelete;
	volatile String lastUpdatedDate = "";

	IssueDataState(String issueId, String cciObjectsJsonUrl) {
		this.issueId = issueId;
		this.cciObjectsJsonUrl = cciObjectsJsonUrl;
	}

	@Override
	public String getIssueIdentifier() {
		return issueId;
	}

	@Override
	public String getCCIObjectsJsonUrl() {
		return cciObjectsJsonUrl;
	}

	@Override
	public IssueDownloadState getDownloadState() {
		return downloadState;
	}

	@Override
	public double getPercentDownloaded() {
		if (downloadState == IssueDownloadState.DOWNLOADED) {
			return 100;
		}
		return totalBytes <= 0 ? 0 : Math.min(100, downloadedBytes * 100.0 / totalBytes);
	}

	@Override
	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	@Override
	public boolean getLockedFromAutoDelete() {
		return lockedFromAutoDelete;
	}

	@Override
	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}
}
