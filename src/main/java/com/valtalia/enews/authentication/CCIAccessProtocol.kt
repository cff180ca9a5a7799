package com.valtalia.enews.authentication

/**
 * Grants access to issues and opens them.
 */
interface CCIAccessProtocol {

    /** Opens the issue at that URL, downloading it first. */
    fun openIssueAndStartDownloading(issueUrl: String)

    /** Opens an issue that is on the device. */
    fun openIssue(issueId: String)

    /** Asks whether the user may read the issue at url; the callback hears the answer and the url. */
    fun getAccess(url: String, callback: CCIRequestCallback?)
}
