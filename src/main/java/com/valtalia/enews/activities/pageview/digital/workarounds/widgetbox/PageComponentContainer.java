package com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox;

import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon;

/**
 * Holds the components of the page on screen (web views, widgets, PDF views). Pagers and scroll
 * views ask it before they take over a touch gesture from the page.
 */
public interface PageComponentContainer {

    /**
     * True while the user works with something inside the page (a widget, a zoomed PDF), so the
     * gesture belongs to the page and not to the pager around it.
     */
    boolean isPageInteractionOnGoing();

    /**
     * True when the current page itself can still scroll sideways (for example a zoomed-in PDF).
     */
    boolean canDoInnerScroll();

    boolean hasWebViewInCurrentPage();

    JumpPolygon[] getCurrentJumpPolygons();
}
