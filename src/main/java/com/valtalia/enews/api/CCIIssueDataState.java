package com.valtalia.enews.api;

import com.valtalia.enews.model.IssueDownloadState;

/**
 * What IssueManager knows about one issue's download; a live view that changes as files arrive.
 */
public interface CCIIssueDataState {
	String getIssueIdentifier();

	/** The issue's manifest URL, "&lt;base&gt;/OPS/cciobjects.json". */
	String getCCIObjectsJsonUrl();

	IssueDownloadState getDownloadState();

	/** 0 to 100, by bytes on disk against the sizes the manifest gives. */
	double getPercentDownloaded();

	long getDownloadedBytes();

	boolean getLockedFromAutoDelete();

	/** When the manifest was last fetched, ISO 8601 UTC ("2024-05-01T06:30:00Z"). */
	String getLastUpdatedDate();
}
