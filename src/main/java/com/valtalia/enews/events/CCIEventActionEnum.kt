/*
 * Lists the event actions as plain enum constants with no fields or methods, grouped only by the
 * banner and inline comments into portal, download-view, reader-view and search sections. Each
 * constant's ordinal follows declaration order, starting at 0 with
 * CCIEventActionPortalIssueDownloadRequest. name() returns the identifier exactly as spelled, so
 * inserting, moving or renaming a constant changes what any code relying on ordinal, name() or
 * valueOf would see.
 */
package com.valtalia.enews.events

enum class CCIEventActionEnum {
    // --------------------------------------------------------- //
    //                      APPKIT Portal view                   //
    // --------------------------------------------------------- //
    CCIEventActionPortalIssueDownloadRequest,
    /**
     * Ordinals here run 0 to 2: the download request above is 0, this constant is 1 and the issue
     * click is 2.
     */
    CCIEventActionPortalPublicationClicked,
    CCIEventActionPortalIssueClicked,


    // --------------------------------------------------------- //
    //                      EMBEDKIT Download View               //
    // --------------------------------------------------------- //

    // Issue
    CCIEventActionNetworkingLockIssue,
    /**
     * Lock and unlock sit at ordinals 3 and 4, so adding a constant above them shifts both.
     */
    CCIEventActionNetworkingUnlockIssue,


    // Edit Mode
    CCIEventActionNetworkingDeleteIssuesAlertConfirm,
    /**
     * Confirm and cancel for the delete alert take ordinals 5 and 6, followed by select, deselect,
     * delete and the edit-mode pair at 7 to 11.
     */
    CCIEventActionNetworkingDeleteIssuesAlertCancel,
    CCIEventActionNetworkingSelectIssue,
    CCIEventActionNetworkingDeselectIssue,
    CCIEventActionNetworkingDeleteButtonClick,
    CCIEventActionNetworkingEditModeOnButtonClick,
    CCIEventActionNetworkingEditModeOffButtonClick,

    // Complete Issue
    CCIEventActionNetworkingOpenCompleteIssue,

    // action sheet
    CCIEventActionNetworkingOpenIncompleteIssueActionSheet,
    /**
     * The action-sheet choices follow the opener at 13, taking ordinals 14 to 18 in the order
     * delete, pause, resume, show, cancel.
     */
    CCIEventActionNetworkingIncompleteIssueActionSheetDelete,
    CCIEventActionNetworkingIncompleteIssueActionSheetPause,
    CCIEventActionNetworkingIncompleteIssueActionSheetResume,
    CCIEventActionNetworkingIncompleteIssueActionSheetShow,
    CCIEventActionNetworkingIncompleteIssueActionSheetCancel,

    // --------------------------------------------------------- //
    //                      EMBEDKIT Reader View                 //
    // --------------------------------------------------------- //

    // Pages
    CCIEventActionEmbedKitPagesScrubberButtonClick,

    /**
     * On and off are separate constants because the enum carries no parameters that could hold a
     * state.
     */
    CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick,
    CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick,
    CCIEventActionEmbedKitPagesPageView,
    CCIEventActionEmbedKitPagesInterstitialPageView,
    CCIEventActionEmbedKitPageSwipe,
    CCIEventActionEmbedKitPagesInterstitialAdPageView,
    CCIEventActionEmbedKitPagesAdhesionAd,
    CCIEventActionEmbedKitPagesClickableAd,
    /**
     * Zoom actions come in out/in pairs split by gesture, double tap versus pinch, so four
     * constants cover the combinations.
     */
    CCIEventActionEmbedKitPageZoomDoubleTapOut,
    CCIEventActionEmbedKitPageZoomDoubleTapIn,
    CCIEventActionEmbedKitPageZoomPinchOut,
    CCIEventActionEmbedKitPageZoomPinchIn,
    CCIEventActionEmbedKitPageArticleClick,
    CCIEventActionEmbedKitPagesFitToWidth,
    CCIEventActionEmbedKitPagesFitToHeight,

    // Crop
    CCIEventActionEmbedKitPagesCropButtonClick,
    CCIEventActionEmbedKitCropShareButtonClick,
    CCIEventActionEmbedKitCropShareComplete,
    CCIEventActionEmbedKitCropComplete,
    CCIEventActionEmbedKitCropShareCancel,
    CCIEventActionEmbedKitCropResetButtonClick,
    CCIEventActionEmbedKitCropCancelButtonClick,
    CCIEventActionEmbedKitCropBackButtonClick,
    CCIEventActionEmbedKitCropAspectRatioButtonClick,
    CCIEventActionEmbedKitCropRotateClockwiseButtonClick,
    CCIEventActionEmbedKitCropRotateCounterclockwiseButtonClick,


    // Article
    CCIEventActionEmbedKitArticleView,
    /**
     * valueOf matches this identifier only as it is spelled here.
     */
    CCIEventActionEmbedKitArticleeSwipe,
    CCIEventActionEmbedKitArticleClose,
    CCIEventActionEmbedKitArticleShareButtonClick,
    CCIEventActionEmbedKitArticleShareComplete,
    CCIEventActionEmbedKitArticleShareCancel,
    CCIEventActionEmbedKitArticleOpenFullscreenMediaGallery,
    CCIEventActionEmbedKitArticlePrintButtonClick,
    CCIEventActionEmbedKitArticleTextSizeChange,
    CCIEventActionEmbedKitArticleReadOutLoudButtonClick,
    /**
     * The read-out-loud controls from play through play-this-article are listed together, right
     * after the read-out-loud button click.
     */
    CCIEventActionEmbedKitReadOutLoudPlay,
    CCIEventActionEmbedKitReadOutLoudPause,
    CCIEventActionEmbedKitReadOutLoudStop,
    CCIEventActionEmbedKitReadOutLoudPrev,
    CCIEventActionEmbedKitReadOutLoudNext,
    CCIEventActionEmbedKitReadOutLoudPlayThisArticle,


    CCIEventActionEmbedKitArticleBookmarkButtonClick,


    // Article List
    CCIEventActionEmbedKitArticleListDragView,
    CCIEventActionEmbedKitArticleListCellClick,


    // Issue Overview
    CCIEventActionEmbedKitIssueOverviewDragView,
    CCIEventActionEmbedKitIssueOverviewPageClick,


    // Navigation bar
    CCIEventActionEmbedKitGroupNavigation, CCIEventActionEmbedKitSectionNavigation, CCIEventActionEmbedKitShowOverview,

    // Menu
    CCIEventActionEmbedKitTabBarButtonClickArticleList,
    /**
     * The menu group mixes tab, show, side-menu and bottom-menu constants, and their position in
     * this block alone sets their ordinals.
     */
    CCIEventActionEmbedKitShowAllPages,
    CCIEventActionEmbedKitShowArticleList,
    CCIEventActionEmbedKitShowBookmarkList,
    CCIEventActionEmbedKitShowScrubber,
    CCIEventActionEmbedKitSideMenuBookmarkClick,
    CCIEventActionEmbedKitSideMenuDownloadedClick,
    CCIEventActionEmbedKitBottomMenuClick,

    // --------------------------------------------------------- //
    //                      SearchKit Reader View                //
    // --------------------------------------------------------- //
    CCIEventActionSearchKitSearchClicked,
    /**
     * This is the last constant, so it has the highest ordinal, and a constant appended after it
     * needs a comma added to this line.
     */
    CCIEventActionEventKitScrubberViewPageClicked
}
