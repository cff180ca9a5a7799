package com.valtalia.enews.reader;

import android.content.Context;
import android.view.MotionEvent;

import com.valtalia.enews.activities.pageview.digital.PhysicalIssue;

/**
 * What hosts the horizontal page pager (the reader's pages destination or a page view activity)
 * offers the span fragments inside it.
 */
public interface PagesContainer {

    PhysicalIssue getPhysicalIssueFromContainer();

    /** Records the shown page in the navigation history before it changes. */
    void updatePageNavigationHistoryItem();

    void setBookmarkMenuItemEnable(boolean enable);

    /** A logical page became the shown one (its vertical index within the span). */
    void logicalPageSelected(int verticalIndex);

    /** The physical layout changed (e.g. interstitials): every span is refreshed. */
    void notifyPagesChanged();

    /** Moves the pager to that horizontal index. */
    void updatePager(int index);

    /**
     * Moves the pager as {@link #updatePager(int)} does, with the page-selected handling left on
     * (history, analytics and thumbnails follow the move).
     */
    default void updatePagerWihoutSkipPageSelected(int index) {
        updatePager(index);
    }

    void notifyAnalyticsServiceForPageView();

    boolean needToInterceptTouchEvents(MotionEvent event);

    boolean isSinglePageViewMode();

    Context getContext();
}
