package com.valtalia.enewsportal.view.portal

import com.valtalia.enewsportal.data.IssueInfo

/** Told when an issue in the portal's issue list is tapped. */
interface OnIssueClickedListener {
    fun onIssueCilicked(item: IssueInfo)
}
