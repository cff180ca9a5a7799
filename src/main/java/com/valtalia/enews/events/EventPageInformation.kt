package com.valtalia.enews.events

/**
 * Page details of an event: the older reading_history holder (fields mSection, mLayoutDesk,
 * mPageId, mPage and mName, the page's name) under the argument names the callers use.
 */
class EventPageInformation(
    mSection: String?,
    mLayoutDesk: String?,
    mPageId: String?,
    mPage: String?,
    mPageName: String?
) : com.valtalia.enews.reading_history.EventPageInformation(mSection, mLayoutDesk, mPageId, mPage, mPageName)
