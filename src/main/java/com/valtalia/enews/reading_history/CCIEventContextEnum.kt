/*
 * Gives the context value paired with a CCIEventActionEnum value in every event AnalyticsHelper
 * builds; CCIEventContextBackgroundAction is the only one without a View suffix.
 */
package com.valtalia.enews.reading_history

enum class CCIEventContextEnum {
    CCIEventContextAppKitPortalView,
    CCIEventContextEmbedKitPageView,
    CCIEventContextEmbedKitArticleView,
    CCIEventContextEmbedKitArticleListView,
    CCIEventContextEmbedKitCropView,
    CCIEventContextEmbedKitIssueOverviewView,
    CCIEventContextEmbedKitScrubberView,
    CCIEventContextNetworkingDownloadedCollectionView,
    CCIEventContextBookmarkSaveView,
    CCIEventContextBookmarkCollectionView,
    CCIEventContextBackgroundAction;
}
