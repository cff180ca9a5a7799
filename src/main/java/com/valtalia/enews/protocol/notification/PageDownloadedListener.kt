package com.valtalia.enews.protocol.notification

/**
 * Interface used to define the listener that is responsible when an issue page download is completed
 */
interface PageDownloadedListener {
    /**
     * Method called when a page of an issue has been downloaded.
     * @param issueId   - The issue id
     * @param pageIndex - The index of the page downloaded
     */
    fun pageDownloaded(issueId: String?, pageIndex: Int)
}
