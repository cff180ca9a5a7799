package com.valtalia.enews.protocol.notification

/**
 * Interface used to define the listener that is responsible on indicating the download progress of an specified
 * issue
 */
interface DownloadProgressListener {
    /**
     * Method that is called when the download progress of an issue has changed.
     * @param pIssueId           - The issue id
     * @param pDownloadedPercent - The download completed percentage
     */
    fun issueDownloadProgress(pIssueId: String?, pDownloadedPercent: Double)
}
