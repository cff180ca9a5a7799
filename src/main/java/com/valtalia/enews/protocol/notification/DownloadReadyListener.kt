/*
 * Callback interface whose downloadReady method receives a nullable issue id.
 */
package com.valtalia.enews.protocol.notification

interface DownloadReadyListener {
    fun downloadReady(issueId: String?)
}
