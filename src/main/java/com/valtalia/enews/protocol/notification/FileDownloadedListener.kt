package com.valtalia.enews.protocol.notification

/**
 * Interface used to define the listener that is responsible when an file of an issue has been downloaded.
 */
interface FileDownloadedListener {
    /**
     * Method called when a file has been downloaded.
     */
    fun fileDownloaded(issueId: String?, downloadedFile: String?)
}
