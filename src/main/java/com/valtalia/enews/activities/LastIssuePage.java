package com.valtalia.enews.activities;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;

/**
 * The issue opened last from a list (portal, downloads), so that opening it again resumes at the
 * page the reader left it on; the reader keeps that page as the issue's current page.
 */
public final class LastIssuePage {
    private static String lastIssueId;

    private LastIssuePage() {
    }

    public static synchronized boolean isLastOpenedIssue(String issueId) {
        return issueId != null && issueId.equals(lastIssueId);
    }

    /** The index of the current page of the issue opened last; 0 when it is gone or has none. */
    public static synchronized int lastOpenPage() {
        Issue issue = lastIssueId == null ? null : IssueManager.getInstance().get(lastIssueId);
        Page page = issue == null ? null : issue.getCurrentPage();
        return page == null ? 0 : Math.max(0, issue.getPages().indexOf(page));
    }

    public static synchronized void rememberIssue(String issueId) {
        lastIssueId = issueId;
    }
}
