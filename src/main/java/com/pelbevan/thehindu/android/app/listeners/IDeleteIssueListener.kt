package com.pelbevan.thehindu.android.app.listeners

/** Asked to delete a downloaded issue shown at a list position. */
interface IDeleteIssueListener {
    fun deleteIssue(position: Int, issueId: String?)
}
