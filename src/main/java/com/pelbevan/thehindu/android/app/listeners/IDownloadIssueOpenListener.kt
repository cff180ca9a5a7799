package com.pelbevan.thehindu.android.app.listeners

/** What an issue list asks its host to do when an issue is picked. */
interface IDownloadIssueOpenListener {
    /** Download the issue at this URL (if needed) and open it. */
    fun downloadAndOpenIssue(url: String?)

    /** Look up the issues published on this date; several means supplements to choose from. */
    fun checkIfHasSupplements(model: String)

    fun userNotLoggedIn()
}
