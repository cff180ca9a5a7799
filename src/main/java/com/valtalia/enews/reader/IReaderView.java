package com.valtalia.enews.reader;

import android.content.Context;

import com.valtalia.enews.model.Page;

/**
 * The reader screen as the page views see it: page jumps, taps on empty page areas, the scrubber
 * and menu bars, and the switch to the article view.
 */
public interface IReaderView {

    /**
     * How an article is shown in the article view; the ordinal is what the settings store
     * (CCIEmbedKitSettings.getCurrentArticleViewType).
     */
    enum ARTICLE_VIEW_TYPE {
        TEXT,
        CUTOUT
    }

    /** Shows the page with that id; an unknown id changes nothing. */
    void gotoPage(String pageId);

    void doJump(Page page);

    void hideActionBar();

    /** A tap on a part of a page that is no link or article. */
    void tapOnNonClickableArea();

    void hideScrubberAndMenubar();

    void showScrubberAndMenubar();

    void toggleScrubberAndMenubar();

    /** Shows the thumbnail scrubber when hidden, hides it when shown. */
    void toggleScrubber();

    boolean scrubberHasShown();

    void showArticleView(boolean skipSetCurrentPage, boolean hasArticleId);

    /** Whether the files of both pages of that landscape sheet are on the device. */
    boolean hasResourcesForLandscapePage(int landscapePageIndex);

    Context getContext();
}
