package com.valtalia.enews.protocol.notification

/**
 * Interface used to define the listener that is responsible when an issue download request has been received
 */
interface DownloadRequestedListener {
    /**
     * Method called when an download of an issue has been requested
     * @param requestedObjectJsonURL - The url of the object that will be downloaded
     */
    fun downloadRequested(requestedObjectJsonURL: String?)
}
