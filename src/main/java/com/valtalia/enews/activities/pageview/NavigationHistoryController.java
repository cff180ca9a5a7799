package com.valtalia.enews.activities.pageview;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The back stack of the page view for one issue: the portrait indices of the pages the reader
 * left by a swipe, a jump or a thumbnail tap, newest on top. It is kept by IssueManager, so it
 * lasts while the reader goes to the article view and back; opening another issue resets it.
 */
public class NavigationHistoryController {

	private final Deque<Integer> history = new ArrayDeque<>();
	private String issueId;
	private boolean enabled;
	private boolean portrait = true;
	/** Page shown when the page view paused, -1 when none is waiting to be compared. */
	private int pausedPageIndex = -1;

	public String getNavigationHistoryIssueId() {
		return issueId;
	}

	/** Starts an empty history for the issue; with enabled false nothing is recorded. */
	public void reset(String issueId, boolean enabled) {
		this.issueId = issueId;
		this.enabled = enabled;
		history.clear();
		pausedPageIndex = -1;
	}

	/** The page view opens again on the same issue: the history stays, a pending pause is dropped. */
	public void init() {
		pausedPageIndex = -1;
	}

	/**
	 * The orientation the page view shows. In landscape a replica issue shows two pages per sheet,
	 * so a page on the sheet of the newest entry is not recorded again.
	 */
	public void setOrientation(boolean isPortrait) {
		portrait = isPortrait;
	}

	/** Remembers the page shown when the page view pauses (a portrait index). */
	public void setCurrentPageIndex(int pageIndex) {
		pausedPageIndex = pageIndex;
	}

	/**
	 * After a pause: if the current page changed meanwhile (e.g. the article view moved it), the
	 * page shown before the pause goes on the history.
	 */
	public void updateNavigationHistoryIfNedded() {
		int current = getCurrentPageIndex();
		if (pausedPageIndex != -1 && current != -1 && !sameSheet(pausedPageIndex, current)) {
			record(pausedPageIndex);
		}
		pausedPageIndex = -1;
	}

	/** Records the current page; call it before the page view moves away from it. */
	public void updateNavigationHistory() {
		int current = getCurrentPageIndex();
		if (current != -1) {
			record(current);
		}
	}

	/** Whether there is a page, other than the one shown, to go back to. */
	public boolean hasHistory() {
		dropCurrentPage();
		return enabled && !history.isEmpty();
	}

	/** Takes the newest page to go back to off the history (a portrait index). */
	public int getLastHistory() {
		dropCurrentPage();
		return history.pop();
	}

	private void record(int pageIndex) {
		if (enabled && (history.isEmpty() || !sameSheet(history.peek(), pageIndex))) {
			history.push(pageIndex);
		}
	}

	/** Entries that show the page on screen would not move the view: they are dropped. */
	private void dropCurrentPage() {
		int current = getCurrentPageIndex();
		while (!history.isEmpty() && current != -1 && sameSheet(history.peek(), current)) {
			history.pop();
		}
	}

	private boolean sameSheet(int pageIndex, int otherPageIndex) {
		if (pageIndex == otherPageIndex) {
			return true;
		}
		Issue issue = getIssue();
		return !portrait && issue != null && !issue.isDigital()
				&& PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, pageIndex)
				== PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, otherPageIndex);
	}

	private int getCurrentPageIndex() {
		Issue issue = getIssue();
		Page page = issue == null ? null : issue.getCurrentPage();
		return page == null ? -1 : page.getIndex();
	}

	private Issue getIssue() {
		return issueId == null ? null : IssueManager.getInstance().get(issueId);
	}
}
