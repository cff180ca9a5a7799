package com.valtalia.enews.protocol.internal

import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue

/**
 * What one caller of IssueManager.startBackgroundDownload / resumeDownloading hears about that
 * issue's download. Called on the download thread.
 */
interface IssueDownloadCallback {
    /** The manifest is in and the files are being fetched. */
    fun downloadStarted(issueId: String)

    fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?)

    /** Every file of the issue is on disk. */
    fun downloadCompleted(issue: Issue)

    /** The issue can be shown: the files of its current page (and its style files) are on disk. */
    fun openIssue(issue: Issue)

    /** After each file, with the issue's downloaded percentage (0 to 100). */
    fun issueDownloadProgress(pIssueId: String, pDownloadedPercent: Double) {
    }
}
