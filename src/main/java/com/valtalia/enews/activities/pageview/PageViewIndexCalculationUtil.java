package com.valtalia.enews.activities.pageview;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;

/**
 * Converts between portrait page indices (one page per position, the index of a page in
 * Issue.getPages()) and landscape sheet indices of a replica issue. In landscape the first page
 * stands alone, and so does any spread, page presented as single or interstitial page; the other
 * pages go in pairs (see Issue.isSinglePageAtColumn). For example, pages 0..5 without spreads give
 * the sheets [0], [1,2], [3,4], [5]. Digital issues show one page per position in both
 * orientations, so their indices map unchanged.
 */
public final class PageViewIndexCalculationUtil {

	private PageViewIndexCalculationUtil() {
	}

	/**
	 * The left (first) page of the landscape sheet; an index past the last sheet gives the last
	 * page.
	 */
	public static int portraitPageIndexForLandscapePageIndex(Issue issue, int landscapePageIndex) {
		if (issue.isDigital()) {
			return landscapePageIndex;
		}
		int pageCount = issue.getPages().size();
		int leftIndex = 0;
		for (int sheet = 0; sheet < landscapePageIndex && leftIndex < pageCount; sheet++) {
			leftIndex += pagesOnSheet(issue, leftIndex);
		}
		return Math.max(0, Math.min(leftIndex, pageCount - 1));
	}

	/**
	 * The landscape sheet that shows the page; an index past the last page gives the last sheet.
	 */
	public static int landscapePageIndexForPortraitPageIndex(Issue issue, int portraitPageIndex) {
		if (issue.isDigital()) {
			return portraitPageIndex;
		}
		int pageCount = issue.getPages().size();
		int sheet = 0;
		int leftIndex = 0;
		while (leftIndex < pageCount) {
			int width = pagesOnSheet(issue, leftIndex);
			if (portraitPageIndex < leftIndex + width) {
				return sheet;
			}
			leftIndex += width;
			sheet++;
		}
		return Math.max(0, sheet - 1);
	}

	/**
	 * Whether the page, taken as the left page of its landscape sheet, has that sheet to itself.
	 * Always true for digital issues.
	 */
	public static boolean fillsWholeLandscapeSheet(Issue issue, Page page) {
		return issue.isDigital() || issue.isSinglePageAtColumn(page.getIndex());
	}

	private static int pagesOnSheet(Issue issue, int leftIndex) {
		return issue.isSinglePageAtColumn(leftIndex) ? 1 : 2;
	}
}
