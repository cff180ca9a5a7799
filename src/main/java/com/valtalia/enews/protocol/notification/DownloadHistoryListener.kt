/*
 * Callback interface whose issueDownloadEvent method receives a nullable CCIDownloadEvent.
 */
package com.valtalia.enews.protocol.notification

import com.valtalia.enews.reading_history.CCIDownloadEvent

interface DownloadHistoryListener {
    fun issueDownloadEvent(cciDownloadEvent: CCIDownloadEvent?)
}
