package com.valtalia.enews.model;

/**
 * Download state of an issue as IssueManager keeps it. NOT_DOWNLOADED: known but no download has
 * begun (or the manifest failed); DOWNLOADING: files are being fetched; SUSPENDED: stopped by the
 * user, by a failure or by the end of the process, resumable; DOWNLOADED: every file is on disk.
 */
public enum IssueDownloadState {
	NOT_DOWNLOADED, DOWNLOADING, SUSPENDED, DOWNLOADED
}
