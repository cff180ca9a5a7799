/*
 * Sends page-view events to AnalyticsService but drops repeats. Each of the three tracking methods
 * stores the last value it reported in its own field and sends only when the new value differs.
 * initiate clears all three fields, so the next call of each method always reports.
 */
package com.valtalia.enews.manager

import com.valtalia.enews.util.AnalyticsService

object AnalyticsServiceManager {

    private var mCCIPageIndex = -1
    private var mArticleScreenName = ""
    private var mPortalScreenName = ""

    fun initiate() {
        mCCIPageIndex = -1
        mArticleScreenName = ""
        mPortalScreenName = ""
    }

    fun trackPageView(pCCIPageIndex: Int, pStatisticsDescription: String?,
                      pPortrait: Boolean) {
        // Only the index is compared, so index 3 seen first in portrait and then in landscape
        // sends a single event.
        if (pCCIPageIndex != mCCIPageIndex) {
            mCCIPageIndex = pCCIPageIndex
            AnalyticsService
                    .trackPageView(String
                            .format("%s %s?%s", "PageView", pStatisticsDescription,
                                    if (pPortrait) "portrait" else "landscape"))
        }
    }

    fun trackArticleView(pScreenName: String) {
        if (mArticleScreenName != pScreenName) {
            mArticleScreenName = pScreenName
            AnalyticsService.trackPageView(pScreenName)
        }
    }

    fun trackPortalView(pScreenName: String) {
        if (mPortalScreenName != pScreenName) {
            mPortalScreenName = pScreenName
            AnalyticsService.trackPageView(pScreenName)
        }
    }
}
