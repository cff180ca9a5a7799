package com.valtalia.enews.protocol.notification

import com.valtalia.enews.model.Issue

/**
 * Interface used to define the listener that is responsible when the download of an issue starts
 */
interface DownloadStartedListener {
    /**
     * Method called when an download of an issue has started
     * @param issue - The issue that will be downloaded
     */
    fun downloadStarted(issue: Issue?)
}
