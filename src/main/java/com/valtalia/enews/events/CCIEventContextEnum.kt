/*
 * Lists thirteen event contexts as bare enum constants with no fields or methods, ordered from
 * ordinal 0 for the portal view to 12 for the archive search view.
 */
package com.valtalia.enews.events

enum class CCIEventContextEnum {
    CCIEventContextAppKitPortalView,
    CCIEventContextEmbedKitReaderView,
    CCIEventContextEmbedKitPageView,
    CCIEventContextEmbedKitArticleView,
    CCIEventContextEmbedKitArticleListView,
    CCIEventContextEmbedKitCropView,
    CCIEventContextEmbedKitIssueOverviewView,
    CCIEventContextEmbedKitScrubberView,
    CCIEventContextNetworkingDownloadedCollectionView,
    CCIEventContextBookmarkSaveView,
    CCIEventContextBookmarkCollectionView,
    CCIEventContextBackgroundAction,
    CCIEventContextArchiveSearchView
}
