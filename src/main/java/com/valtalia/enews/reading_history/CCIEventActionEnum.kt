/*
 * Lists the action values that, together with a CCIEventContextEnum value, describe each reading
 * event, since AnalyticsHelper passes both into CCIEventModel and CCIIssueEvent. The constant
 * names group by prefix into Portal, Networking and EmbedKit actions. Declaration order sets each
 * constant's ordinal, and name() returns the identifier, so reordering or renaming changes those
 * values for any code that stores or compares them.
 */
package com.valtalia.enews.reading_history

enum class CCIEventActionEnum  {
    /**
     * Portal actions: a download request and clicks on a publication or an issue.
     */
    CCIEventActionPortalIssueDownloadRequest,
    CCIEventActionPortalPublicationClicked,
    CCIEventActionPortalIssueClicked,
    /**
     * Networking actions cover locking, deleting behind an alert that is confirmed or cancelled,
     * selecting issues, edit mode and the action sheet for incomplete issues.
     */
    CCIEventActionNetworkingLockIssue,
    CCIEventActionNetworkingUnlockIssue,
    CCIEventActionNetworkingDeleteIssuesAlertConfirm,
    CCIEventActionNetworkingDeleteIssuesAlertCancel,
    CCIEventActionNetworkingSelectIssue,
    CCIEventActionNetworkingDeselectIssue,
    CCIEventActionNetworkingDeleteButtonClick,
    CCIEventActionNetworkingEditModeOnButtonClick,
    CCIEventActionNetworkingEditModeOffButtonClick,
    CCIEventActionNetworkingOpenCompleteIssue,
    CCIEventActionNetworkingOpenIncompleteIssueActionSheet,
    CCIEventActionNetworkingIncompleteIssueActionSheetDelete,
    CCIEventActionNetworkingIncompleteIssueActionSheetPause,
    CCIEventActionNetworkingIncompleteIssueActionSheetResume,
    CCIEventActionNetworkingIncompleteIssueActionSheetShow,
    CCIEventActionNetworkingIncompleteIssueActionSheetCancel,
    /**
     * EmbedKit actions start with page controls, several kinds of page view and ads.
     */
    CCIEventActionEmbedKitPagesScrubberButtonClick,
    CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick,
    CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick,
    CCIEventActionEmbedKitPagesPageView,
    CCIEventActionEmbedKitPagesInterstitialPageView,
    CCIEventActionEmbedKitPagesInterstitialAdPageView,
    CCIEventActionEmbedKitPagesAdhesionAd,
    CCIEventActionEmbedKitPagesClickableAd,
    /**
     * Zoom actions come in pairs, double tap and pinch, each both out and in.
     */
    CCIEventActionEmbedKitPageZoomDoubleTapOut,
    CCIEventActionEmbedKitPageZoomDoubleTapIn,
    CCIEventActionEmbedKitPageZoomPinchOut,
    CCIEventActionEmbedKitPageZoomPinchIn,
    /**
     * Crop actions, from the crop button through sharing, reset, aspect ratio and rotation.
     */
    CCIEventActionEmbedKitPagesCropButtonClick,
    CCIEventActionEmbedKitCropShareButtonClick,
    CCIEventActionEmbedKitCropShareComplete,
    CCIEventActionEmbedKitCropShareCancel,
    CCIEventActionEmbedKitCropResetButtonClick,
    CCIEventActionEmbedKitCropCancelButtonClick,
    CCIEventActionEmbedKitCropBackButtonClick,
    CCIEventActionEmbedKitCropAspectRatioButtonClick,
    CCIEventActionEmbedKitCropRotateClockwiseButtonClick,
    CCIEventActionEmbedKitCropRotateCounterclockwiseButtonClick,
    /**
     * Article actions, including share outcomes, printing, text size and the read-out-loud
     * controls.
     */
    CCIEventActionEmbedKitArticleView,
    CCIEventActionEmbedKitArticleShareButtonClick,
    CCIEventActionEmbedKitArticleShareComplete,
    CCIEventActionEmbedKitArticleShareCancel,
    CCIEventActionEmbedKitArticleOpenFullscreenMediaGallery,
    CCIEventActionEmbedKitArticlePrintButtonClick,
    CCIEventActionEmbedKitArticleTextSizeChange,
    CCIEventActionEmbedKitArticleReadOutLoudButtonClick,
    CCIEventActionEmbedKitReadOutLoudPlay,
    CCIEventActionEmbedKitReadOutLoudPause,
    CCIEventActionEmbedKitReadOutLoudStop,
    CCIEventActionEmbedKitReadOutLoudPrev,
    CCIEventActionEmbedKitReadOutLoudNext,
    CCIEventActionEmbedKitReadOutLoudPlayThisArticle,
    CCIEventActionEmbedKitArticleBookmarkButtonClick,
    /**
     * Navigation actions from the article list, issue overview, tab bar, Fab buttons and menus.
     */
    CCIEventActionEmbedKitArticleListDragView,
    CCIEventActionEmbedKitArticleListCellClick,
    CCIEventActionEmbedKitIssueOverviewDragView,
    CCIEventActionEmbedKitIssueOverviewPageClick,
    CCIEventActionEmbedKitGroupNavigation,
    CCIEventActionEmbedKitTabBarButtonClickPages,
    CCIEventActionEmbedKitTabBarButtonClickOverview,
    CCIEventActionEmbedKitFabButtonClickOverview,
    CCIEventActionEmbedKitTabBarButtonClickArticleList,
    CCIEventActionEmbedKitFabButtonClickPages,
    CCIEventActionEmbedKitFabButtonClickArticleList,
    CCIEventActionEmbedKitFabButtonClickScrubber,
    CCIEventActionEmbedKitSideMenuBookmarkClick,
    CCIEventActionEmbedKitSideMenuDownloadedClick,
    CCIEventActionEmbedKitBottomMenuClick;
}
