package com.valtalia.enews.protocol.notification

import com.valtalia.enews.model.Issue

/**
 * Interface used to define the listener that is responsible when the application has successfully downloaded an
 * issue
 */
interface DownloadCompletedListener {
    /**
     * Method called when an issue download is completed.
     * @param issue - Represents the issue that was downloaded
     */
    fun downloadCompleted(issue: Issue?)
}
