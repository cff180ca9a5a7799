package com.valtalia.enews.activities.pageview.digital;

import android.util.SparseIntArray;

import com.valtalia.enews.activities.pageview.PageViewIndexCalculationUtil;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.model.PageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The issue as the page view lays it out on screen: physical columns (the horizontal pager), each
 * a stack of physical pages (the vertical pager of a SpanFragment). In single-page view mode, and
 * always for digital issues, every issue span is one column. Otherwise a replica issue shows one
 * column per landscape sheet (see PageViewIndexCalculationUtil), holding the sheet's left page;
 * the adapter draws the right page beside it.
 * <p>
 * Logical coordinates name a page by the issue span it is in and its index in that span, as
 * Issue.getSpan(h).getPage(v) reads them. Interstitial pages are part of the issue's spans
 * (Issue.resetPageSpansWithInterstitials), so they are columns like any other.
 */
public class PhysicalIssue {

	public enum Axis {
		horizontal, vertical
	}

	/**
	 * What a swipe or jump did: physicalUpdate is true when the columns were laid out again (all
	 * spans must refresh), logicalCoordinates names the page now shown.
	 */
	public static class Change {
		public boolean physicalUpdate;
		public Coordinates logicalCoordinates;

		public Change(boolean physicalUpdate, Coordinates logicalCoordinates) {
			this.physicalUpdate = physicalUpdate;
			this.logicalCoordinates = logicalCoordinates;
		}
	}

	private final Issue issue;
	private boolean singlePageViewMode;
	private List<PageSpan> builtFromSpans;
	private final List<PageSpan> physicalSpans = new ArrayList<>();
	/** Per column, the vertical index last shown there. */
	private final SparseIntArray lastVerticalIndex = new SparseIntArray();
	private Page interstitialPage;

	/**
	 * @param singlePageViewMode one page per column: portrait orientation, or fit-to-width
	 */
	public PhysicalIssue(Issue issue, boolean singlePageViewMode) {
		this.issue = issue;
		this.singlePageViewMode = singlePageViewMode;
		layOut();
	}

	public Issue getIssue() {
		return issue;
	}

	public boolean isSinglePageViewMode() {
		return singlePageViewMode;
	}

	private boolean showsPairs(boolean singlePage) {
		return !singlePage && !issue.isDigital();
	}

	private void layOut() {
		physicalSpans.clear();
		lastVerticalIndex.clear();
		builtFromSpans = issue.getSpans();
		if (!showsPairs(singlePageViewMode)) {
			physicalSpans.addAll(builtFromSpans);
			return;
		}
		List<Page> pages = issue.getPages();
		int sheets = getPhysicalSpanCount(false);
		for (int sheet = 0; sheet < sheets; sheet++) {
			PageSpan column = new PageSpan();
			column.add(pages.get(PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(issue, sheet)));
			physicalSpans.add(column);
		}
	}

	/**
	 * Lays the columns out again when the mode differs from the current one or the issue rebuilt
	 * its spans; true if it did.
	 */
	private boolean ensureLayout(boolean singlePage) {
		if (singlePage == singlePageViewMode && builtFromSpans == issue.getSpans()) {
			return false;
		}
		singlePageViewMode = singlePage;
		layOut();
		return true;
	}

	/**
	 * Number of columns with one page per column (true) or with the landscape sheets of a replica
	 * issue (false).
	 */
	public int getPhysicalSpanCount(boolean singlePage) {
		if (!showsPairs(singlePage)) {
			return issue.getSpans().size();
		}
		int pageCount = issue.getPages().size();
		return pageCount == 0 ? 0 : PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, pageCount - 1) + 1;
	}

	public PageSpan getPhysicalSpan(int horizontalIndex) {
		return physicalSpans.get(horizontalIndex);
	}

	public int getPhysicalSpanHeight(int horizontalIndex) {
		return horizontalIndex >= 0 && horizontalIndex < physicalSpans.size() ? physicalSpans.get(horizontalIndex).size() : 0;
	}

	public Page getPhysicalPage(int horizontalIndex, int verticalIndex) {
		return physicalSpans.get(horizontalIndex).getPage(verticalIndex);
	}

	/**
	 * Vertical index at which the column shows the issue page (on a landscape sheet also the right
	 * page), or -1 when the column does not show it.
	 */
	public int getIndexInPhysicalSpan(int horizontalIndex, int pageIndex) {
		if (horizontalIndex < 0 || horizontalIndex >= physicalSpans.size()) {
			return -1;
		}
		PageSpan column = physicalSpans.get(horizontalIndex);
		for (int vertical = 0; vertical < column.size(); vertical++) {
			int shownIndex = column.getPage(vertical).getIndex();
			if (shownIndex == pageIndex || (showsPairs(singlePageViewMode) && pageIndex >= 0
					&& pageIndex < issue.getPages().size() && issue.getLeftIndexForReplicaColumn(pageIndex) == shownIndex)) {
				return vertical;
			}
		}
		return -1;
	}

	/** Column and vertical index that show the issue page, or null when no column does. */
	public Coordinates getPhysicalCoordinatesOfPage(int pageIndex) {
		for (int horizontal = 0; horizontal < physicalSpans.size(); horizontal++) {
			int vertical = getIndexInPhysicalSpan(horizontal, pageIndex);
			if (vertical != -1) {
				return new Coordinates(horizontal, vertical);
			}
		}
		return null;
	}

	/**
	 * Where the column opens: at the issue's current page when the column shows it, else where it
	 * was last left, within the column's height.
	 */
	public int getLastValidIndexInPhysicalSpan(int horizontalIndex) {
		Page currentPage = issue.getCurrentPage();
		int index = currentPage == null ? -1 : getIndexInPhysicalSpan(horizontalIndex, currentPage.getIndex());
		if (index == -1) {
			index = lastVerticalIndex.get(horizontalIndex, 0);
		}
		return Math.max(0, Math.min(index, getPhysicalSpanHeight(horizontalIndex) - 1));
	}

	/**
	 * The user moved to column h (Axis.horizontal: v is ignored, the column opens where
	 * getLastValidIndexInPhysicalSpan says) or to v within column h (Axis.vertical).
	 *
	 * @param singlePage the layout the screen now shows (portrait or single-page view mode)
	 */
	public Change swipeTo(int horizontalIndex, int verticalIndex, Axis axis, boolean singlePage) {
		int vertical = axis == Axis.horizontal ? getLastValidIndexInPhysicalSpan(horizontalIndex) : verticalIndex;
		return moveTo(horizontalIndex, vertical, singlePage);
	}

	/** A programmatic move to v within column h (thumbnail, link, history, restore). */
	public Change jumpTo(int horizontalIndex, int verticalIndex, boolean singlePage) {
		return moveTo(horizontalIndex, verticalIndex, singlePage);
	}

	private Change moveTo(int horizontalIndex, int verticalIndex, boolean singlePage) {
		if (physicalSpans.isEmpty()) {
			return new Change(false, null);
		}
		int horizontal = Math.max(0, Math.min(horizontalIndex, physicalSpans.size() - 1));
		int vertical = Math.max(0, Math.min(verticalIndex, getPhysicalSpanHeight(horizontal) - 1));
		Page page = getPhysicalPage(horizontal, vertical);

		boolean physicalUpdate = ensureLayout(singlePage);
		if (physicalUpdate) {
			Coordinates moved = getPhysicalCoordinatesOfPage(page.getIndex());
			if (moved == null) {
				return new Change(true, null);
			}
			horizontal = moved.horizontal;
			vertical = moved.vertical;
			page = getPhysicalPage(horizontal, vertical);
		}
		lastVerticalIndex.put(horizontal, vertical);

		interstitialPage = issue.isInterstitialPage(page) ? page : null;
		if (interstitialPage == null && !page.isDummy()) {
			issue.setCurrentPage(page);
		}
		return new Change(physicalUpdate, getLogicalCoordinates(page));
	}

	/** Issue span and index in it of the page, or null when no span holds it. */
	private Coordinates getLogicalCoordinates(Page page) {
		List<PageSpan> spans = issue.getSpans();
		for (int horizontal = 0; horizontal < spans.size(); horizontal++) {
			PageSpan span = spans.get(horizontal);
			for (int vertical = 0; vertical < span.size(); vertical++) {
				if (span.getPage(vertical) == page) {
					return new Coordinates(horizontal, vertical);
				}
			}
		}
		return null;
	}

	/**
	 * Column and vertical index of the interstitial page shown at (h, v), or null when the page
	 * there is none.
	 */
	public Coordinates getInterstitialsCoordinate(int horizontalIndex, int verticalIndex) {
		if (verticalIndex < 0 || verticalIndex >= getPhysicalSpanHeight(horizontalIndex)) {
			return null;
		}
		return issue.isInterstitialPage(getPhysicalPage(horizontalIndex, verticalIndex)) ? new Coordinates(horizontalIndex, verticalIndex) : null;
	}

	/** The interstitial page the last swipe or jump showed, or null when it showed another page. */
	public Page getInterstitialPage() {
		return interstitialPage;
	}
}
