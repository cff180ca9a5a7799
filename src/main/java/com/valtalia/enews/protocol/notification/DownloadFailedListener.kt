package com.valtalia.enews.protocol.notification

import com.valtalia.enews.protocol.CCIeNewsErrorInformation

/**
 * Interface used to define the listener that is responsible for download failed event
 */
interface DownloadFailedListener {
    /**
     * Method that is called when an issue download has failed.
     * @param issueId - The download issue id
     * @param errorInformation - The error information
     */
    fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?)
}
