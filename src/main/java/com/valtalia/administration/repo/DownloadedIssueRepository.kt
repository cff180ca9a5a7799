package com.valtalia.administration.repo

import com.valtalia.administration.IssueItem

/** The issues on the device, as the downloaded-issues list shows them, and what can be done to them. */
interface DownloadedIssueRepository {

    /** Each publication's header followed by its issues. */
    fun getDownloadedIssue(): List<IssueItem>

    fun resumeDownloading(issueId: String)

    fun pauseDownloading(issueId: String)

    fun deleteIssue(issueId: String)
}
