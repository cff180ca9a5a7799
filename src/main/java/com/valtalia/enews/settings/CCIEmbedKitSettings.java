/*
 * Collects the reader's display and behavior settings into one object whose getters the rest of
 * the app queries. The constructor reads nearly every value from Android resources and passes it
 * to the matching setter, so resource overlays decide the defaults. These resources include
 * booleans, integers, colors, strings, floats, fractions and pixel dimensions. Five settings first
 * look for a value saved in a CCILocalAccessStore over the default SharedPreferences: issue limit,
 * online-article flag, current article view type, TTS service and interstitial service. Their
 * setters write the chosen value back. The portal URL comes from Preferences unless that returns
 * its not-read marker.
 */
package com.valtalia.enews.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.valtalia.enews.authentication.CCIAccessStoreData;
import com.valtalia.enews.authentication.CCILocalAccessStore;
import com.valtalia.enews.util.Preferences;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import timber.log.Timber;

/**
 * Settings live in this instance's fields. Apart from the setters that call
 * cciLocalAccessStore.saveData, a setter changes nothing outside this object. Its value is
 * replaced by the resource value when a new instance is built.
 */
public class CCIEmbedKitSettings {
    /**
     * Every int color field holds a resolved color value from ContextCompat.getColor, not a
     * resource id.
     */
    private int mAdministrationInitialBackgroundColor;
    private boolean mCallingJavascriptWithEvalute;
    private boolean mDigitalLocationAutoHide;
    private int mArticleRowBaseColor;
    private int mArticleRowSelectedColor;
    private boolean mDigitalLocationIndicatorEnabled;
    private boolean mHideSettingsMenu;
    private int mIssuePreviewHtmlBackgroundColor;
    /**
     * Filled with getInteger rather than a dimension lookup, so the number is stored exactly as
     * written in the resource with no density conversion.
     */
    private int mIssuePreviewLandscapeGutterWidth;
    private int mLocationIndicatorBackgroundColor;
    private int mLocationIndicatorColor;
    private int mIssueOverviewInitialBackgroundColor;
    /**
     * Stored exactly as the integer resource holds it; this class applies no unit conversion or
     * range check.
     */
    private int mLocationIndicatorTimeOut;
    private int mMinimumLocationPercentWidth;
    /**
     * When the value comes from the resource fallback and is non-empty, the constructor ensures it
     * ends with a slash. A value taken from Preferences is stored as returned.
     */
    private String mPortalUrl;
    private boolean mPortalControlsReload;
    private boolean mPortalNavigationBarHidden;
    private boolean mPortalPositionEventEnabled;
    private boolean mPullRefreshEnabled;
    private boolean mScrubberEnabled;
    private int mScrubberSelectionColor;

    private boolean mSingleRowOverviewScrubberEnabled;
    private boolean mContentShareEnabled;
    private boolean mHasSplashScreen;
    /**
     * Like the gutter width, read with getInteger, so no density scaling is applied.
     */
    private int mShareImageContentWidth;
    private boolean mHideTopMenuAppIcon;
    private boolean mShowTopMenuAtOpening;
    private String mShareContentCustomLink;
    private boolean mIsPortalNavigatorEnabled;
    private String mCustomPageViewTitle;
    /**
     * Raw integer from resources; nothing here checks its range or converts its unit.
     */
    private int mNetworkRequestTimeoutLimit;
    private boolean mIsNavigationDrawerEnabled;
    private boolean mIsBookmarkEnabled;
    private boolean mIsBookmarkEnabledInArticle;
    private boolean mIsBookmarkEnabledInNativePortal;
    private boolean mIsBookmarkEnabledInReaderView;
    private int mSectionTabBackgroundColor;
    private int mSectionTabSelectionColor;
    private int mSectionTabTextColor;
    private int mSectionTabIndicatorColor;
    private boolean mSectionTabTextUpperCase;
    private boolean mShowCustomHomeButton;
    private String mSectionTabCustomFontFileName;
    private int mImageGalleryIndicatorDefaultColor;
    private int mImageGalleryIndicatorSelectedColor;
    private String mImageGalleryImageScaleType;
    private boolean mNavigationHistoryEnabled;
    private String mDownloadProgressNotificationType;
    private boolean mIssueAutoDeleteEnabled;
    /**
     * The auto-delete thresholds are independent raw integers; this class neither compares them
     * with each other nor checks them against zero.
     */
    private int mDaysBeforeIssueAutoDelete;
    private int mNumberOfIssueSavedBeforeAutoDelete;
    /**
     * The constructor never fills this, so it stays null until setHomeActivityActionString is
     * called.
     */
    private String mHomeActivityActionString;
    private boolean mUserSettingsEnabled;
    private boolean mEnableNativeAdministrationPage;
    private boolean mEnableAutoMoveToOfflineDownloadedPage;
    private boolean articleShareEnabled;
    private String articleSharingType;
    private int maxZoomScaleOnPage;
    private boolean enableAds;
    private String bannerAdsUnitID;
    private boolean enableGoogleBannerAds;
    private String readoutLoudPreferredLanguage;
    private boolean readoutLoudEnabled;
    private boolean readoutLoudOfflineEnabled;
    /**
     * Read bit for bit from a float-typed resource through parseFloatResourceValue.
     */
    private float readoutLoudSpeechRate;
    private boolean enableCrop;
    private boolean isPageFitToWidth;
    private boolean showToggleFitToWidthMenu;
    private float readoutLoudPauseSeconds;
    private float readoutPreviousSeconds;
    private boolean showBottomNavigation;
    private boolean accessControlEnabled;
    private String privacyUrl;
    private String termsAndConditionsUrl;
    private boolean shouldShowFutureIssue;
    private boolean shouldShowTitleInReader;
    private boolean enableFilterIssueByDate;
    private boolean enableSearch;
    private String searchPath;
    private String searchSortedBy;
    private boolean articleViewFontSizeIsGlobal;
    private boolean disableActivityTransitionAnimation;
    /**
     * Filled through parseFractionResourceValue with base 1, so a resource of 10% is stored as
     * 0.1, not 10.
     */
    private float cropInitialSelectionMarginPct;
    private float cropMaxZoom;
    private int cropSelectionOuterColor;
    private int cropSelectionBorderColor;
    /**
     * A pixel count already scaled for the screen density by getDimensionPixelSize.
     */
    private int cropSelectionBorderThickness;
    private boolean cropShouldDrawSelectionGridLines;
    private boolean cropShouldDrawCornerResizingArrows;

    private boolean enableReaderNavigationInTopMenu;
    private boolean doubleTapToOpenArticle;
    /**
     * Starts as an empty array, so the getter never returns null, even before the constructor
     * parses the resource string. setResponseCodesForAuthRetry replaces the whole array rather
     * than editing it.
     */
    private int[] responseCodesForAuthRetry = new int[]{};
    private boolean willRetryFailedDownload;
    private boolean showDownloadFailedUI;
    private boolean enableBackOnPortalTopbar;
    private boolean enableInAppPurchase;
    private boolean showBackButtonInReader;
    private boolean shouldShowBookmark;
    private boolean shouldShowHistoryButton;
    private boolean displayPageViewSectionBar;

    /**
     * The constructor reads, and setSelectedTTSService and setSelectedInterstitialService write,
     * through these same fields. Giving either key a new value would leave choices saved under the
     * old key unread.
     */
    public static String SELECTED_TTS_SERVICE_NAME_KEY = "selectedTTSServiceName";
    public static String SELECTED_INTERSTITIAL_SERVICE_NAME_KEY = "selectedInterstitialServiceName";
    private String selectedTTSServiceName;
    private String selectedInterstitialServiceName;
    /**
     * Wraps the default SharedPreferences and is created as the constructor's first step.
     * setIssueLimit, setEnableOnlineArticle, setSelectedTTSService, setSelectedInterstitialService
     * and setCurrentArticleViewType all call saveData on it. They would throw NullPointerException
     * if it were still null.
     */
    CCILocalAccessStore cciLocalAccessStore;
    /**
     * Saved in the store under the key "issueLimit" as a decimal string.
     */
    private int issueLimit;
    /**
     * Saved under "enableOnlineArticle" as "true" or "false". No resource supplies its default;
     * the constructor falls back to false.
     */
    private boolean enableOnlineArticle;
    private boolean showPageCropPrintMenu;
    private boolean showPageCropEmailMenu;
    private boolean articlesEnabled;
    private String articleShareCustomWebsiteEndpointName;
    private boolean scrubberShouldCloseOnOutsideTouch;
    /**
     * Saved under "currentArticleViewType" as a decimal string.
     */
    private int currentArticleViewType;
    private boolean fullScreenButtonAutoDisappear;

    /**
     * Color int from R.color.crop_selection_outer_color. Like the other crop values, it is only
     * stored here and never derived from them.
     */
    public void setCropSelectionOuterColor(int cropSelectionOuterColor) {
        this.cropSelectionOuterColor = cropSelectionOuterColor;
    }

    public int getCropSelectionOuterColor() {
        return cropSelectionOuterColor;
    }

    /**
     * Stores the value with Integer.toString, which the constructor reverses with
     * Integer.parseInt; for example, 2 is saved as "2". The constructor calls this setter with its
     * chosen value, so the store is asked to save the resource default too. Whatever the store
     * returns for the key later wins over the resource.
     */
    public void setCurrentArticleViewType(int value) {
        currentArticleViewType = value;
        cciLocalAccessStore.saveData(new CCIAccessStoreData("currentArticleViewType",Integer.toString(currentArticleViewType)));
    }

    /**
     * Returns the field, not a fresh read of the store; the store is consulted only in the
     * constructor.
     */
    public int getCurrentArticleViewType() {
        return currentArticleViewType;
    }

    public void setFullScreenButtonAutoDisappear(boolean value) {
        fullScreenButtonAutoDisappear = value;
    }

    public boolean isFullScreenButtonAutoDisappear() {
        return fullScreenButtonAutoDisappear;
    }

    /**
     * Private, so only the constructor sets it, from
     * R.bool.scrubber_should_close_on_outside_touch. Outside code can read it but cannot change
     * it.
     */
    private void setScrubberShouldCloseOnOutsideTouch(boolean value) {
        scrubberShouldCloseOnOutsideTouch = value;
    }

    public boolean isScrubberShouldCloseOnOutsideTouch() {
        return scrubberShouldCloseOnOutsideTouch;
    }

    public void setArticleShareCustomWebsiteEndpointName(String value) {
        articleShareCustomWebsiteEndpointName = value;
    }

    public String getArticleShareCustomWebsiteEndpointName() {
        return articleShareCustomWebsiteEndpointName;
    }


    public void setArticlesEnabled(boolean value) {
        articlesEnabled = value;
    }

    public boolean isArticlesEnabled() {
        return articlesEnabled;
    }


    /**
     * The print and email crop-menu flags are set and read independently. Here neither implies the
     * other, nor depends on enableCrop.
     */
    public void setShowPageCropEmailMenu(boolean show) {
        showPageCropEmailMenu = show;
    }

    public boolean isShowPageCropPrintMenu() {
        return showPageCropPrintMenu;
    }

    public void setShowPageCropPrintMenu(boolean show) {
        showPageCropPrintMenu = show;
    }

    public boolean isShowPageCropEmailMenu() {
        return showPageCropEmailMenu;
    }

    public void setEnableReaderNavigationInTopMenu(boolean enable) {
        enableReaderNavigationInTopMenu = enable;
    }

    public boolean isEnableReaderNavigationInTopMenu() {
        return enableReaderNavigationInTopMenu;
    }

    public void setDoubleTapToOpenArticle(boolean enable) {
        doubleTapToOpenArticle = enable;
    }

    public boolean isDoubleTapToOpenArticle() {
        return doubleTapToOpenArticle;
    }

    /**
     * Splits on commas and parses each piece with Integer.parseInt into a new array of the same
     * length; "401,403" gives {401, 403}. Pieces are not trimmed, so a space after a comma makes
     * that piece fail. At the first failing piece the loop stops and a warning is logged. That
     * slot and all later slots keep Java's default 0, e.g. "401,x,403" gives {401, 0, 0}. A null
     * argument throws NullPointerException from split.
     */
    public void setResponseCodesForAuthRetry(String response_codes) {
        String[] responseCodesStringArray = response_codes.split(",");
        // Assigned before any parsing, so the field is replaced even when parsing fails part way
        // through.
        responseCodesForAuthRetry = new int[responseCodesStringArray.length];
        try {
            for (int i = 0; i < responseCodesForAuthRetry.length; i++) {
                responseCodesForAuthRetry[i] = Integer.parseInt(responseCodesStringArray[i]);
            }
        } catch (NumberFormatException nfe) {
            Timber.w(TimberUtils.processTimberLogMessage("Unable to parse response codes " + response_codes));
        }
    }

    /**
     * Returns the field itself, not a copy, so a caller that writes into the array changes the
     * setting for every other reader.
     */
    public int[] getResponseCodesForAuthRetry() {
        return responseCodesForAuthRetry;
    }

    /**
     * Writes the field that willRetryFailedDownload reads.
     */
    public void setRetryDownload(boolean retry) {
        willRetryFailedDownload = retry;
    }

    public boolean willRetryFailedDownload() {
        return willRetryFailedDownload;
    }

    public void setShowDownloadFailedUI(boolean show) {
        showDownloadFailedUI = show;
    }

    public boolean shouldShowDownloadFailedUI() {
        return showDownloadFailedUI;
    }

    public void setEnableBackOnPortalTopbar(boolean enable) {
        enableBackOnPortalTopbar = enable;
    }

    public boolean isEnableBackOnPortalTopbar() {
        return enableBackOnPortalTopbar;
    }

    /**
     * Updates the field, then saves the name under SELECTED_TTS_SERVICE_NAME_KEY so the next
     * construction can prefer it over R.string.tts_service_selected.
     */
    public void setSelectedTTSService(String serviceName) {
        selectedTTSServiceName = serviceName;

        //cache data
        cciLocalAccessStore.saveData(new CCIAccessStoreData(SELECTED_TTS_SERVICE_NAME_KEY, serviceName));
    }

    /**
     * Same pattern as setSelectedTTSService: the field first, then a save under
     * SELECTED_INTERSTITIAL_SERVICE_NAME_KEY, so a later construction can prefer it over
     * R.string.interstitial_default.
     */
    public void setSelectedInterstitialService(String serviceName) {
        selectedInterstitialServiceName = serviceName;

        //cache data
        cciLocalAccessStore.saveData(new CCIAccessStoreData(SELECTED_INTERSTITIAL_SERVICE_NAME_KEY, serviceName));

    }

    /**
     * Returns the in-memory name; the store is read only during construction.
     */
    public String getSelectedTTSServiceName() {
        return selectedTTSServiceName;
    }

    public String getSelectedInterstitialServiceName() {
        return selectedInterstitialServiceName;
    }

    /**
     * Unlike setSelectedInterstitialService, this changes only the field and saves nothing. A
     * value set here is lost at the next construction, which reads the store or the resource.
     */
    public void setSelectedInterstitialServiceName(String selectedInterstitialServiceName) {
        this.selectedInterstitialServiceName = selectedInterstitialServiceName;
    }

    public void setEnableInAppPurchase(boolean enable) {
        this.enableInAppPurchase = enable;
    }

    public boolean isEnableInAppPurchase() {
        return enableInAppPurchase;
    }

    public boolean isShowBackButtonInReader() {
        return showBackButtonInReader;
    }

    public void setShowBackbuttonInReader(boolean showBackButtonInReader) {
        this.showBackButtonInReader = showBackButtonInReader;
    }

    public boolean isShouldShowHistoryButton() {
        return shouldShowHistoryButton;
    }

    public void setShouldShowHistoryButton(boolean shouldShowHistoryButton) {
        this.shouldShowHistoryButton = shouldShowHistoryButton;
    }

    public boolean isShouldShowBookmark() {
        return shouldShowBookmark;
    }

    public void setShouldShowBookmark(boolean shouldShowBookmark) {
        this.shouldShowBookmark = shouldShowBookmark;
    }

    public void setShowBottomNavigation(boolean showUi) {
        showBottomNavigation = showUi;
    }

    public boolean isShowBottomNavigation() {
        return showBottomNavigation;
    }

    public void setDisableActivityTransitionAnimation(boolean enable) {
        disableActivityTransitionAnimation = enable;
    }

    public boolean getDisableActivityTransitionAnimation() {
        return disableActivityTransitionAnimation;
    }

    /**
     * Saves the limit as a decimal string under "issueLimit". The constructor parses it back with
     * Integer.parseInt, so the saved form must stay a plain integer.
     */
    public void setIssueLimit(int limit) {
        this.issueLimit = limit;
        cciLocalAccessStore.saveData(new CCIAccessStoreData("issueLimit",Integer.toString(limit)));

    }

    /**
     * Returns the field; a later change to the stored "issueLimit" is not seen until a new
     * instance is constructed.
     */
    public int getIssueLimit() {
        return issueLimit;
    }

    /**
     * getFraction multiplies a plain fraction such as 10% by the base and a parent fraction such
     * as 10%p by pbase. With both set to 1, either form returns the bare ratio, 0.1 in this
     * example.
     */
    private float parseFractionResourceValue(Context context, int id) {
        return context.getResources().getFraction(id, 1, 1);
    }

    /**
     * Stored as given with no range check; the constructor feeds it from
     * R.dimen.readout_loud_speech_rate.
     */
    public void setReadoutLoudSpeechRate(float rate) {
        readoutLoudSpeechRate = rate;
    }

    public float getReadoutLoudSpeechRate() {
        return readoutLoudSpeechRate;
    }

    public float getReadoutLoudPauseSeconds() {
        return readoutLoudPauseSeconds;
    }

    public void setReadoutLoudPauseSeconds(float f) {
        readoutLoudPauseSeconds = f;
    }

    public float getReadoutPreviousSeconds() {
        return readoutPreviousSeconds;
    }

    public void setReadoutPreviousSeconds(float f) {
        readoutPreviousSeconds = f;
    }

    /**
     * Resolves references, since the third argument is true, and returns TypedValue.getFloat.
     * getFloat reads the raw data bits as a float. That is meaningful only for float-typed items,
     * so the R.dimen entries passed in must be declared as plain floats, not dp or sp sizes.
     */
    private float parseFloatResourceValue(Context context, int id) {
        TypedValue tv = new TypedValue();
        context.getResources().getValue(id, tv, true);
        return tv.getFloat();
    }

    /**
     * Returns the raw data word of the resolved value. For an integer resource this is the number
     * itself; for other types it is their encoded form.
     */
    private int parseIntResourceValue(Context context, int id) {
        TypedValue tv = new TypedValue();
        context.getResources().getValue(id, tv, true);
        return tv.data;
    }

    /**
     * getDimensionPixelSize converts the dimension to pixels for the current display density,
     * rounding the result. It returns at least 1 for any non-zero size; for example, 2dp at
     * density 2.0 gives 4.
     */
    private int parseDimenPX(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Values are applied through the setters rather than by direct field writes, so the persisted
     * settings are written back to the store as they are loaded. Order matters only for the store,
     * which must exist before the first persisting setter runs.
     */
    public CCIEmbedKitSettings(Context context) {
        // Must run first: setIssueLimit, a few statements below, calls saveData on this store.
        cciLocalAccessStore = new CCILocalAccessStore(PreferenceManager.getDefaultSharedPreferences(context));
        // Preferences.getPortalUrl is checked for its marker text. Only when the returned value
        // contains "<portal url preference not read>" does the resource value replace it.
        if (!Preferences.getPortalUrl(context).contains("<portal url preference not read>")) {
            setPortalUrl(Preferences.getPortalUrl(context));
        } else {
            String portalUrl = context.getResources().getString(R.string.portal_url);
            // Appends a slash only when the value is non-empty and lacks one. For example,
            // "news/portal" becomes "news/portal/", while "news/portal/" is left unchanged.
            if (portalUrl.length() > 0 && !portalUrl.endsWith("/")) {
                portalUrl += "/";
            }
            setPortalUrl(portalUrl);
        }
        // When getValue is non-null, the stored string wins and is parsed with Integer.parseInt. A
        // non-numeric stored string would throw NumberFormatException out of the constructor.
        // Otherwise R.integer.issue_limit is used, and setIssueLimit saves whichever value was
        // chosen.
        this.setIssueLimit( null!= cciLocalAccessStore.getData("issueLimit").getValue() ?Integer.parseInt(cciLocalAccessStore.getData("issueLimit").getValue()): context.getResources().getInteger(R.integer.issue_limit));
            this.setDigitalLocationIndicatorEnabled(context.getResources().getBoolean(R.bool.digital_location_indicator_enabled));
        // ContextCompat.getColor resolves each color for this context, honoring the theme on
        // platform versions that support themed colors.
        this.setLocationIndicatorBackgroundColor(ContextCompat.getColor(context, R.color.location_indicator_background_color));
        this.setLocationIndicatorColor(ContextCompat.getColor(context, R.color.location_indicator_color));
        this.setDigitalLocationAutoHide(context.getResources().getBoolean(R.bool.digital_location_auto_hide));
        // Raw integer from R.integer.location_indicator_timeout, kept without unit conversion.
        this.setLocationIndicatorTimeOut(context.getResources().getInteger(R.integer.location_indicator_timeout));
        this.setArticleRowBaseColor(ContextCompat.getColor(context, R.color.articlerow_base));
        this.setArticleRowSelectedColor(ContextCompat.getColor(context, R.color.articlerow_selected));
        this.setIssueOverviewInitialBackgroundColor(ContextCompat.getColor(context, R.color.issue_overview_initial_background_color));
        this.setAdministrationInitialBackgroundColor(ContextCompat.getColor(context, R.color.administration_initial_background_color));
        // The scrubber and single-row scrubber flags come from separate resources; this class does
        // not make one depend on the other.
        this.setScrubberEnabled(context.getResources().getBoolean(R.bool.scrubber_enabled));
        this.setSingleRowOverviewScrubberEnabled(context.getResources().getBoolean(R.bool.single_row_overview_scrubber_enabled));
        this.setMinimumLocationPercentWidth(context.getResources().getInteger(R.integer.min_location_percent_width));
        this.setPortalNavigationBarHidden(context.getResources().getBoolean(R.bool.portal_navigation_bar_hidden));
        this.setPortalControlsReload(context.getResources().getBoolean(R.bool.portal_controls_reload));
        this.setNavigationHistoryEnabled(context.getResources().getBoolean(R.bool.navigation_history_enabled));
        // Content sharing, article sharing and the article sharing type are three separate
        // resources, and none is derived from another here.
        this.setContentShareEnabled(context.getResources().getBoolean(R.bool.content_share_enabled));
        this.setArticleShareEnabled(context.getResources().getBoolean(R.bool.article_share_enabled));
        this.setArticleSharingType(context.getResources().getString(R.string.article_sharing_type));
        this.setScrubberSelectionColor(ContextCompat.getColor(context, R.color.scrubber_selection_color));
        this.setImageGalleryIndicatorDefaultColor(ContextCompat.getColor(context, R.color.image_gallery_indicator_default_color));
        this.setImageGalleryIndicatorSelectedColor(ContextCompat.getColor(context, R.color.image_gallery_indicator_selected_color));
        this.setPullRefreshEnabled(context.getResources().getBoolean(R.bool.pull_refresh_enabled));
        this.setPortalPositionEventEnabled(context.getResources().getBoolean(R.bool.portal_position_event_enabled));
        this.setHideSettingsMenu(context.getResources().getBoolean(R.bool.hide_settings_menu));
        this.setIssuePreviewHtmlBackgroundColor(ContextCompat.getColor(context, R.color.issue_preview_html_background_color));
        // Read with getInteger, so the gutter is the literal resource number, not a dp value
        // scaled to pixels.
        this.setIssuePreviewLandscapeGutterWidth(context.getResources().getInteger(R.integer.issue_preview_landscape_gutter_width));
        this.setHideTopMenuAppIcon(context.getResources().getBoolean(R.bool.hide_top_menu_app_icon));
        this.setShowTopMenuAtOpening(context.getResources().getBoolean(R.bool.top_menu_show_at_opening));
        this.setShareImageContentWidth(context.getResources().getInteger(R.integer.share_image_content_width));
        this.setShareContentCustomLink(context.getResources().getString(R.string.share_content_link));
        this.setIsPortalNavigatorEnabled(context.getResources().getBoolean(R.bool.portal_navigator_enabled));
        this.setCustomPageViewTitle(context.getResources().getString(R.string.page_view_custome_title));
        this.setNetworkRequestTimeoutLimit(context.getResources().getInteger(R.integer.network_request_timeout_limit));
        this.setIsNavigationDrawerEnabled(context.getResources().getBoolean(R.bool.slide_navigation_drawer_enabled));
        // Bookmarks have four independent flags, one each for page, article, native portal and
        // reader view, each loaded from its own resource.
        this.setIsBookmarkEnabled(context.getResources().getBoolean(R.bool.bookmark_enabled_in_page));
        this.setmIsBookmarkEnabledInArticle(context.getResources().getBoolean(R.bool.bookmark_enabled_in_article));
        this.setmIsBookmarkEnabledInNativePortal(context.getResources().getBoolean(R.bool.bookmark_enable_in_native_portal));
        this.setmIsBookmarkEnabledInReaderView(context.getResources().getBoolean(R.bool.bookmark_enable_in_reader_view_bottom_nav));
        this.setSectionTabBackgroundColor(ContextCompat.getColor(context, R.color.section_tab_background_color));
        this.setSectionTabSelectionColor(ContextCompat.getColor(context, R.color.section_tab_selection_color));
        this.setSectionTabTextColor(ContextCompat.getColor(context, R.color.section_tab_text_color));
        this.setSectionTabIndicatorColor(ContextCompat.getColor(context, R.color.section_tab_indicator_color));
        this.setSectionTabTextUpperCase(context.getResources().getBoolean(R.bool.section_tab_text_uppercase));
        this.setShowCustomHomeButton(context.getResources().getBoolean(R.bool.show_custom_home_button));
        // Only the file name is stored; nothing here checks that the font file exists.
        this.setSectionTabCustomFont(context.getResources().getString(R.string.section_tab_custom_font));
        this.setImageGalleryImageScaleType(context.getResources().getString(R.string.image_gallery_image_scale_type));
        // The notification type is kept as a plain string with no validation against known values.
        this.setDownloadProgressNotificationType(context.getResources().getString(R.string.download_progress_notification_type));
        this.setIssueAutoDeleteEnabled(context.getResources().getBoolean(R.bool.issue_auto_delete_enabled));
        this.setDaysBeforeIssueAutoDelete(context.getResources().getInteger(R.integer.days_before_issue_auto_delete));
        this.setNumberOfIssueSavedBeforeAutoDelete(context.getResources().getInteger(R.integer.number_of_issues_saved_before_auto_delete));
        this.setUserSettingsEnabled(context.getResources().getBoolean(R.bool.user_settings_enabled));
        this.setEnableNativeAdministrationPage(context.getResources().getBoolean(R.bool.enable_native_administration_page));
        this.setHasSplashScreen(context.getResources().getBoolean(R.bool.has_splash_screen));
        this.setEnableAutoMoveToOfflineDownloadedPage(context.getResources().getBoolean(R.bool.enable_auto_move_to_offline_downloaded_page));
        this.setmCallingJavascriptWithEvalute(context.getResources().getBoolean(R.bool.calling_js_with_evalute));
        // Read as an integer, so a fractional zoom limit cannot be expressed through this
        // resource.
        this.setMaxZoomScaleOnPage(context.getResources().getInteger(R.integer.max_zoom_scale_for_page_zoom));
        this.setEnableAds(context.getResources().getBoolean(R.bool.enable_ads));
        this.setReadoutLoudEnabled(context.getResources().getBoolean(R.bool.readout_loud_enabled));
        this.setReadoutLoudOfflineEnabled(context.getResources().getBoolean(R.bool.readout_loud_offline_enabled));
        // The three readout floats and cropMaxZoom go through parseFloatResourceValue, so their
        // resources must be float-typed items even though they sit under R.dimen.
        this.setReadoutLoudSpeechRate(parseFloatResourceValue(context, R.dimen.readout_loud_speech_rate));
        this.setReadoutLoudPauseSeconds(parseFloatResourceValue(context, R.dimen.readout_loud_pause_seconds));
        this.setReadoutPreviousSeconds(parseFloatResourceValue(context, R.dimen.readout_loud_previous_seconds));
        this.setReadoutLoudPreferredLanguage(context.getResources().getString(R.string.preferred_readout_loud_language));
        this.setEnableCrop(context.getResources().getBoolean(R.bool.enable_crop));
        // Stores the margin as a ratio, e.g. 0.1 for a 10% fraction resource.
        this.setCropInitialSelectionMarginPct(parseFractionResourceValue(context, R.fraction.crop_initial_selection_margin_pct));
        this.setCropMaxZoom(parseFloatResourceValue(context, R.dimen.crop_max_zoom));
        this.setCropSelectionBorderColor(ContextCompat.getColor(context, R.color.crop_selection_border_color));
        this.setCropSelectionOuterColor(ContextCompat.getColor(context, R.color.crop_selection_outer_color));
        // Border thickness is density-scaled to whole pixels here, unlike the integer-based widths
        // above.
        this.setCropSelectionBorderThickness(parseDimenPX(context, R.dimen.crop_selection_border_thickness));
        this.setCropShouldDrawSelectionGridLines(context.getResources().getBoolean(R.bool.crop_should_draw_selection_grid_lines));
        this.setCropShouldDrawCornerResizingArrows(context.getResources().getBoolean(R.bool.crop_should_draw_corner_resizing_arrows));
        this.setDisableActivityTransitionAnimation(context.getResources().getBoolean(R.bool.disable_activity_transition_animation));
        this.setShowBottomNavigation(context.getResources().getBoolean(R.bool.show_reader_bottom_navigation));
        this.setShouldShowFutureIssue(context.getResources().getBoolean(R.bool.should_show_future_issue));
        this.setAccessControlEnabled(context.getResources().getBoolean(R.bool.access_control_enable));
        // Privacy and terms URLs are stored as written in the resources, with none of the slash
        // handling applied to the portal URL.
        this.setPrivacyUrl(context.getResources().getString(R.string.privacy_url));
        this.setTermsAndConditionsUrl(context.getResources().getString(R.string.terms_n_condtions_url));
        this.setShouldShowHistoryButton(context.getResources().getBoolean(R.bool.should_show_history_button));
        this.setShowBackbuttonInReader(context.getResources().getBoolean(R.bool.show_back_button_in_reader));
        this.setShouldShowTitleInReader(context.getResources().getBoolean(R.bool.should_show_title_in_reder));

        // A saved value is parsed with Boolean.parseBoolean, which gives true only for "true" in
        // any letter case. Any other saved text gives false, as does no saved value, which is
        // replaced by "false". The setter then saves the result back.
        this.setEnableOnlineArticle( Boolean.parseBoolean( null!= cciLocalAccessStore.getData("enableOnlineArticle").getValue() ? cciLocalAccessStore.getData("enableOnlineArticle").getValue():String.valueOf(false)));
        this.setEnableInAppPurchase(context.getResources().getBoolean(R.bool.in_app_purchase_enabled));
        this.setEnableFilterIssueByDate(context.getResources().getBoolean(R.bool.enable_filter_issue_by_date));
        this.setSearchPath(context.getResources().getString(R.string.search_path));
        this.setSearchSortedBy(context.getResources().getString(R.string.search_sorted_by));
        this.setEnableSearch(context.getResources().getBoolean(R.bool.enable_search));

        // A saved service name wins whenever getValue is non-null; otherwise the resource default
        // is used. The setter writes the chosen name back. The interstitial service below follows
        // the same rule with its own key and default.
        this.setSelectedTTSService((null!=cciLocalAccessStore.getData(SELECTED_TTS_SERVICE_NAME_KEY).getValue() ?  cciLocalAccessStore.getData(SELECTED_TTS_SERVICE_NAME_KEY).getValue(): context.getResources().getString(R.string.tts_service_selected)));
        this.setSelectedInterstitialService((null!= cciLocalAccessStore.getData(SELECTED_INTERSTITIAL_SERVICE_NAME_KEY).getValue()? cciLocalAccessStore.getData(SELECTED_INTERSTITIAL_SERVICE_NAME_KEY).getValue(): context.getResources().getString(R.string.interstitial_default)));

        this.setShowToogleFitToWidthMenu(context.getResources().getBoolean(R.bool.show_toogle_fit_width_menu));
        this.setEnableBackOnPortalTopbar(context.getResources().getBoolean(R.bool.enable_back_on_portal_top_bar));
        this.setArticleViewFontSizeIsGlobal(context.getResources().getBoolean(R.bool.article_view_font_size_is_global));
        this.setShowDownloadFailedUI(context.getResources().getBoolean(R.bool.should_show_download_failed_dialog));
        this.setRetryDownload(context.getResources().getBoolean(R.bool.will_retry_failed_download));
        // Parsed by setResponseCodesForAuthRetry. A malformed entry only logs a warning and leaves
        // zeros, so construction continues.
        this.setResponseCodesForAuthRetry(context.getResources().getString(R.string.response_codes_for_authentication_retry));
        this.setDoubleTapToOpenArticle(context.getResources().getBoolean(R.bool.double_tap_to_open_article));
        this.setEnableReaderNavigationInTopMenu(context.getResources().getBoolean(R.bool.enable_reader_navigation_in_top_menu));
        this.setDisplayPageViewSectionBar(context.getResources().getBoolean(R.bool.display_page_view_section_bar));

        this.setShowPageCropPrintMenu(context.getResources().getBoolean(R.bool.show_page_crop_print_menu));
        this.setShowPageCropEmailMenu(context.getResources().getBoolean(R.bool.show_page_crop_email_menu));
        this.setArticlesEnabled(context.getResources().getBoolean(R.bool.articles_enabled));
        this.setArticleShareCustomWebsiteEndpointName(context.getResources().getString(R.string.article_share_custom_endpoint_name));
        this.setScrubberShouldCloseOnOutsideTouch(context.getResources().getBoolean(R.bool.scrubber_should_close_on_outside_touch));
        // A stored view type is parsed with Integer.parseInt; otherwise
        // R.integer.current_article_view_type is used. The setter then saves the result as a
        // decimal string.
        this.setCurrentArticleViewType(null!=cciLocalAccessStore.getData("currentArticleViewType").getValue() ? Integer.parseInt(cciLocalAccessStore.getData("currentArticleViewType").getValue()) : context.getResources().getInteger(R.integer.current_article_view_type));
        this.setFullScreenButtonAutoDisappear(context.getResources().getBoolean(R.bool.full_screen_button_auto_disappear));
    }



    public void setHasSplashScreen(boolean hasSplashScreen) {
        this.mHasSplashScreen = hasSplashScreen;
    }

    public boolean getHasSplashScreen() {
        return this.mHasSplashScreen ;
    }

    /**
     * The constructor never calls this, so getHomeActivityActionString returns null until a caller
     * sets the action.
     */
    public void setHomeActivityActionString(String action) {
        this.mHomeActivityActionString = action;
    }
    public String getHomeActivityActionString() {
        return this.mHomeActivityActionString ;
    }

    public boolean isUserSettingsEnabled() {
        return mUserSettingsEnabled;
    }

    public void setUserSettingsEnabled(boolean mUserSettingsEnabled) {
        this.mUserSettingsEnabled = mUserSettingsEnabled;
    }

    public void setDownloadProgressNotificationType(String mDownloadProgressNotificationType) {
        this.mDownloadProgressNotificationType = mDownloadProgressNotificationType;
    }

    public String getDownloadProgressNotificationType() {
        return mDownloadProgressNotificationType;
    }

    public String getPortalUrl() {
        return mPortalUrl;
    }

    /**
     * Stores the value as given, without the trailing-slash step the constructor applies to the
     * resource fallback.
     */
    public void setPortalUrl(String portalUrl) {
        this.mPortalUrl = portalUrl;
    }

    /**
     * Indicate if the location indicator in the digital version is supported or not
     * @return
     */
    public boolean isDigitalLocationIndicatorEnabled() {
        return mDigitalLocationIndicatorEnabled;
    }

    /**
     * Set if the location indicator in the digital version is supported or not
     * @param digitalLocationIndicatorEnabled
     */
    public void setDigitalLocationIndicatorEnabled(boolean digitalLocationIndicatorEnabled) {
        this.mDigitalLocationIndicatorEnabled = digitalLocationIndicatorEnabled;
    }

    /**
     * Auto hide the location indicator in the digital version
     * @return
     */
    public boolean isDigitalLocationAutoHide() {
        return mDigitalLocationAutoHide;
    }

    /**
     * Auto hide the location indicator in the digital version
     * @param digitalLocationAutoHide
     */
    public void setDigitalLocationAutoHide(boolean digitalLocationAutoHide) {
        this.mDigitalLocationAutoHide = digitalLocationAutoHide;
    }

    /**
     * Indicate if the scrubber is enabled in issue and page overview pages
     * @return
     */
    public boolean isScrubberEnabled() {
        return mScrubberEnabled;
    }

    /**
     * Set if the scrubber is enabled in issue and page overview pages
     * @param scrubberEnabled
     */
    public void setScrubberEnabled(boolean scrubberEnabled) {
        this.mScrubberEnabled = scrubberEnabled;
    }

    /**
     * Indicate if the scrubber in page overview pages has a single row layout
     * @return
     */
    public boolean isSingleRowOverviewScrubberEnabled() {
        return mSingleRowOverviewScrubberEnabled;
    }

    /**
     * Set if the scrubber in page overview pages has a single row layout
     * @param singleRowOverviewScrubberEnabled
     */
    public void setSingleRowOverviewScrubberEnabled(boolean singleRowOverviewScrubberEnabled) {
        this.mSingleRowOverviewScrubberEnabled = singleRowOverviewScrubberEnabled;
    }

    /**
     * Indicate if the suggested portal navigation bar is hidden or not
     * @return
     */
    public boolean isPortalNavigationBarHidden() {
        return mPortalNavigationBarHidden;
    }

    /**
     * Set if the suggested portal navigation bar is hidden or not
     * @param portalNavigationBarHidden
     */
    public void setPortalNavigationBarHidden(boolean portalNavigationBarHidden) {
        this.mPortalNavigationBarHidden = portalNavigationBarHidden;
    }

    /**
     * If the control maps reload action to open the portal navigation page
     * @return
     */
    public boolean isPortalControlsReload() {
        return mPortalControlsReload;
    }

    /**
     * Set if the control maps reload action to open the portal navigation page or not
     * @param portalControlsReload
     */
    public void setPortalControlsReload(boolean portalControlsReload) {
        this.mPortalControlsReload = portalControlsReload;
    }

    /**
     * If the control handles navigation history or not for issue giving some navigation powers to
     * the user
     * @return
     */
    public boolean isNavigationHistoryEnabled() {
        return mNavigationHistoryEnabled;
    }

    /**
     * Set if the control handles navigation history or not for issue giving some navigation powers to
     * the user
     * @param navigationHistoryEnabled
     */
    public void setNavigationHistoryEnabled(boolean navigationHistoryEnabled) {
        this.mNavigationHistoryEnabled = navigationHistoryEnabled;
    }

    /**
     * If issue download from portal allows for pull refresh
     * @return
     */
    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    /**
     * set if issue download from portal allows for pull refresh
     * @param pullRefreshEnabled
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.mPullRefreshEnabled = pullRefreshEnabled;
    }

    /**
     * If a position event is sent based on url when there is a change to the currently visible url i.e. scrolling etc
     * @return
     */
    public boolean isPortalPositionEventEnabled() {
        return mPortalPositionEventEnabled;
    }

    /**
     * Set if a position event is sent based on url when there is a change to the currently visible url i.e. scrolling etc
     * @param portalPositionEventEnabled
     */
    public void setPortalPositionEventEnabled(boolean portalPositionEventEnabled) {
        this.mPortalPositionEventEnabled = portalPositionEventEnabled;
    }

    /**
     * If the three dots settings menu is hidden from the top menu
     * @return
     */
    public boolean isHideSettingsMenu() {
        return mHideSettingsMenu;
    }

    /**
     * Hide the three dots settings menu from the top menu
     * @param hideSettingsMenu
     */
    public void setHideSettingsMenu(boolean hideSettingsMenu) {
        this.mHideSettingsMenu = hideSettingsMenu;
    }

    /**
     * The selected location indicator background color
     * @return
     */
    public int getLocationIndicatorBackgroundColor() {
        // Returns a resolved color int, not a resource id.
        return mLocationIndicatorBackgroundColor;
    }

    /**
     * Set location indicator background color
     */
    public void setLocationIndicatorBackgroundColor(int locationIndicatorBackgroundColor) {
        this.mLocationIndicatorBackgroundColor = locationIndicatorBackgroundColor;
    }

    /**
     * The selected location indicator color
     * @return
     */
    public int getLocationIndicatorColor() {
        return mLocationIndicatorColor;
    }

    /**
     * Set location indicator color
     * @param locationIndicatorColor
     */
    public void setLocationIndicatorColor(int locationIndicatorColor) {
        this.mLocationIndicatorColor = locationIndicatorColor;
    }

    /**
     * Get the articlerow base color for portal pages
     * @return
     */
    public int getArticleRowBaseColor() {
        return mArticleRowBaseColor;
    }

    /**
     * Set the articlerow base color for portal pages
     * @param articleRowBaseColor
     */
    public void setArticleRowBaseColor(int articleRowBaseColor) {
        this.mArticleRowBaseColor = articleRowBaseColor;
    }

    /**
     * Get the articlerow selected color for portal pages
     * @return
     */
    public int getArticleRowSelectedColor() {
        return mArticleRowSelectedColor;
    }

    /**
     * Set the articlerow selected color for portal pages
     * @param articleRowSelectedColor
     */
    public void setArticleRowSelectedColor(int articleRowSelectedColor) {
        this.mArticleRowSelectedColor = articleRowSelectedColor;
    }

    /**
     * Get the initial background color of the Issues overview pages
     * @return
     */
    public int getIssueOverviewInitialBackgroundColor() {
        return mIssueOverviewInitialBackgroundColor;
    }

    /**
     * Set the initial background color of the Issues overview pages
     * @param issueOverviewInitialBackgroundColor
     */
    public void setIssueOverviewInitialBackgroundColor(int issueOverviewInitialBackgroundColor) {
        this.mIssueOverviewInitialBackgroundColor = issueOverviewInitialBackgroundColor;
    }

    /**
     * Get the initial background color of the Administration pages
     * @return
     */
    public int getAdministrationInitialBackgroundColor() {
        return mAdministrationInitialBackgroundColor;
    }

    /**
     * Set the initial background color of the Administration pages
     */
    public void setAdministrationInitialBackgroundColor(int administrationInitialBackgroundColor) {
        this.mAdministrationInitialBackgroundColor = administrationInitialBackgroundColor;
    }

    /**
     * Get the color of the currently selected item on the scrubber
     * @return
     */
    public int getScrubberSelectionColor() {
        return mScrubberSelectionColor;
    }

    /**
     * Set the color of the currently selected item on the scrubber
     * @param scrubberSelectionColor
     */
    public void setScrubberSelectionColor(int scrubberSelectionColor) {
        this.mScrubberSelectionColor = scrubberSelectionColor;
    }
    /**
     * Get the time after which the location indicator goes away if auto-hide is enabled
     * @return
     */
    public int getLocationIndicatorTimeOut() {
        return mLocationIndicatorTimeOut;
    }

    /**
     * Set the time after which the location indicator goes away if auto-hide is enabled
     * @param locationIndicatorTimeOut
     */
    public void setLocationIndicatorTimeOut(int locationIndicatorTimeOut) {
        this.mLocationIndicatorTimeOut = locationIndicatorTimeOut;
    }

    /**
     * Get the minimum percentage item size for an article in an issue overview that displays the location indicator
     * @return
     */
    public int getMinimumLocationPercentWidth() {
        return mMinimumLocationPercentWidth;
    }

    /**
     * Set the minimum percentage item size for an article in an issue overview that displays the location indicator
     * @param minimumLocationPercentWidth
     */
    public void setMinimumLocationPercentWidth(int minimumLocationPercentWidth) {
        this.mMinimumLocationPercentWidth = minimumLocationPercentWidth;
    }

    /**
     * Get the html background color of issue preview in the portal
     * @return
     */
    public int getIssuePreviewHtmlBackgroundColor() {
        return mIssuePreviewHtmlBackgroundColor;
    }

    /**
     * Set the html background color of issue preview
     * @param issuePreviewHtmlBackgroundColor
     */
    public void setIssuePreviewHtmlBackgroundColor(int issuePreviewHtmlBackgroundColor) {
        this.mIssuePreviewHtmlBackgroundColor = issuePreviewHtmlBackgroundColor;
    }

    /**
     * Get the empty space between the two pages on the issue preview in landscape mode
     * @return
     */
    public int getIssuePreviewLandscapeGutterWidth() {
        return mIssuePreviewLandscapeGutterWidth;
    }

    /**
     * Set the empty space between the two pages on the issue preview in landscape mode
     * @param issuePreviewLandscapeGutterWidth
     */
    public void setIssuePreviewLandscapeGutterWidth(int issuePreviewLandscapeGutterWidth) {
        this.mIssuePreviewLandscapeGutterWidth = issuePreviewLandscapeGutterWidth;
    }

    /**
     * Get the flag for allowing page content sharing
     * @return
     */
    public boolean isContentShareEnabled() {
        return mContentShareEnabled;
    }

    /**
     * Set the flag for allowing page content sharing
     * @param contentShareEnabled
     */
    public void setContentShareEnabled(boolean contentShareEnabled) {
        this.mContentShareEnabled = contentShareEnabled;
    }

    /**
     * Get the width of the html content upon sharing it as image
     * @return
     */
    public int getShareImageContentWidth() {
        return mShareImageContentWidth;
    }

    /**
     * Set the width of the html content upon sharing it as image
     * @param shareImageContentWidth
     */
    public void setShareImageContentWidth(int shareImageContentWidth) {
        this.mShareImageContentWidth = shareImageContentWidth;
    }

    /**
     * Get if the top menu app icon is hidden
     * @return
     */
    public boolean isHideTopMenuAppIcon() {
        return mHideTopMenuAppIcon;
    }

    /**
     * Set if the top menu app icon is hidden
     * @param hideTopMenuAppIcon
     */
    public void setHideTopMenuAppIcon(boolean hideTopMenuAppIcon) {
        this.mHideTopMenuAppIcon = hideTopMenuAppIcon;
    }

    /**
     * Indicates if the top menu is always showing at opening or should only appear on tap
     * @return
     */
    public boolean isShowTopMenuAtOpening() {
        return mShowTopMenuAtOpening;
    }

    /**
     * Set if the top menu will always being shown at opening or only on tap
     * @param showTopMenuAtOpening
     */
    public void setShowTopMenuAtOpening(boolean showTopMenuAtOpening) {
        this.mShowTopMenuAtOpening = showTopMenuAtOpening;
    }

    /**
     * Get the content share link
     * @return
     */
    public String getShareContentCustomLink() {
        return mShareContentCustomLink;
    }

    /**
     * Set the content share link
     * @param shareContentCustomLink
     */
    public void setShareContentCustomLink(String shareContentCustomLink) {
        this.mShareContentCustomLink = shareContentCustomLink;
    }

    /**
     * Get if the portal navigator is enabled
     * @return
     */
    public boolean isIsPortalNavigatorEnabled() {
        return mIsPortalNavigatorEnabled;
    }

    /**
     * Set the portal navigator enabled flag
     * @param isPortalNavigatorEnabled
     */
    public void setIsPortalNavigatorEnabled(boolean isPortalNavigatorEnabled) {
        this.mIsPortalNavigatorEnabled = isPortalNavigatorEnabled;
    }

    /**
     * Get the custom page view page title
     * @return
     */
    public String getCustomPageViewTitle() {
        return mCustomPageViewTitle;
    }

    /**
     * Set the custom page view page title
     * @param customPageViewTitle
     */
    public void setCustomPageViewTitle(String customPageViewTitle) {
        this.mCustomPageViewTitle = customPageViewTitle;
    }

    /**
     * Get the connection timeout limit for network requests
     * @return
     */
    public int getNetworkRequestTimeoutLimit() {
        return mNetworkRequestTimeoutLimit;
    }

    /**
     * Set the connection timeout limit for network requests
     * @param networkRequestTimeoutLimit
     */
    public void setNetworkRequestTimeoutLimit(int networkRequestTimeoutLimit) {
        this.mNetworkRequestTimeoutLimit = networkRequestTimeoutLimit;
    }

    /**
     * Get if the portal navigation drawer is enabled
     * @return
     */
    public boolean isNavigationDrawerEnabled() {
        return mIsNavigationDrawerEnabled;
    }

    /**
     * Set if the portal navigation drawer is enabled
     * @param isNavigationDrawerEnabled
     */
    public void setIsNavigationDrawerEnabled(boolean isNavigationDrawerEnabled) {
        this.mIsNavigationDrawerEnabled = isNavigationDrawerEnabled;
    }

    /**
     * Reflects R.bool.bookmark_enabled_in_page. The article, native portal and reader-view
     * bookmark flags below are separate fields, and none is derived from this one.
     */
    public boolean isBookmarkEnabled() {
        return mIsBookmarkEnabled;
    }

    public void setIsBookmarkEnabled(boolean mIsBookmarkEnabled) {
        this.mIsBookmarkEnabled = mIsBookmarkEnabled;
    }

    public boolean isBookmarkEnabledInNativePortal() {
        return mIsBookmarkEnabledInNativePortal;
    }

    public void setmIsBookmarkEnabledInNativePortal(boolean mIsBookmarkEnabledInNativePortal) {
        this.mIsBookmarkEnabledInNativePortal = mIsBookmarkEnabledInNativePortal;
    }

    public boolean isBookmarkEnabledInReaderView() {
        return mIsBookmarkEnabledInReaderView;
    }

    public void setmIsBookmarkEnabledInReaderView(boolean mIsBookmarkEnabledInReaderView) {
        this.mIsBookmarkEnabledInReaderView = mIsBookmarkEnabledInReaderView;
    }

    public boolean isBookmarkEnabledInArticle() {
        return mIsBookmarkEnabledInArticle;
    }

    public void setmIsBookmarkEnabledInArticle(boolean mIsBookmarkEnabledInArticle) {
        this.mIsBookmarkEnabledInArticle = mIsBookmarkEnabledInArticle;
    }

    /**
     * Get the section tab background for local native portal
     * @return
     */
    public int getSectionTabBackgroundColor() {
        return mSectionTabBackgroundColor;
    }

    /**
     * Set the section tab background for local native portal
     * @param sectionTabBackgroundColor
     */
    public void setSectionTabBackgroundColor(int sectionTabBackgroundColor) {
        this.mSectionTabBackgroundColor = sectionTabBackgroundColor;
    }

    /**
     * Get the section tab selection color for local native portal
     * @return
     */
    public int getSectionTabSelectionColor() {
        return mSectionTabSelectionColor;
    }

    /**
     * Set the section tab selection color for local native portal
     * @param sectionTabSelectionColor
     */
    public int setSectionTabSelectionColor(int sectionTabSelectionColor) {
        // Also returns the value it stored, unlike the other setters; the constructor ignores that
        // return value.
        this.mSectionTabSelectionColor = sectionTabSelectionColor;
        return sectionTabSelectionColor;
    }

    /**
     * Get the section tab text color for local native portal
     * @return
     */
    public int getSectionTabTextColor() {
        return mSectionTabTextColor;
    }

    /**
     * Set the section tab text color for local native portal
     * @param sectionTabTextColor
     */
    public void setSectionTabTextColor(int sectionTabTextColor) {
        this.mSectionTabTextColor = sectionTabTextColor;
    }

    /**
     * Get if the section tab text is set to upper case
     * @return
     */
    public boolean isSectionTabTextUpperCase() {
        return mSectionTabTextUpperCase;
    }

    /**
     * Set if the section tab text is set to upper case
     * @param sectionTabTextUpperCase
     */
    public void setSectionTabTextUpperCase(boolean sectionTabTextUpperCase) {
        this.mSectionTabTextUpperCase = sectionTabTextUpperCase;
    }

    /**
     * Get the section tab indicator color
     * @return
     */
    public int getSectionTabIndicatorColor() {
        return mSectionTabIndicatorColor;
    }

    /**
     * Set the section tab indicator color
     * @param sectionTabIndicatorColor
     */
    public void setSectionTabIndicatorColor(int sectionTabIndicatorColor) {
        this.mSectionTabIndicatorColor = sectionTabIndicatorColor;
    }

    /**
     * Get if we should show a custom home button
     * @return
     */
    public boolean isShowCustomHomeButton() {
        return mShowCustomHomeButton;
    }

    /**
     * Set if the custom button is shown or not
     * @param showCustomHomeButton
     */
    public void setShowCustomHomeButton(boolean showCustomHomeButton) {
        this.mShowCustomHomeButton = showCustomHomeButton;
    }

    /**
     * Get the section tab custom font file name
     * @return
     */
    public String getSectionTabCustomFont() {
        return mSectionTabCustomFontFileName;
    }

    /**
     * Set the section tab custom font file name
     * @param sectionTabCustomFont
     */
    public void setSectionTabCustomFont(String sectionTabCustomFont) {
        this.mSectionTabCustomFontFileName = sectionTabCustomFont;
    }

    public void setImageGalleryIndicatorDefaultColor(int imageGalleryIndicatorDefaultColor) {
        this.mImageGalleryIndicatorDefaultColor = imageGalleryIndicatorDefaultColor;
    }

    public int getImageGalleryIndicatorDefaultColor() {
        return mImageGalleryIndicatorDefaultColor;
    }

    public void setImageGalleryIndicatorSelectedColor(int imageGalleryIndicatorSelectedColor) {
        this.mImageGalleryIndicatorSelectedColor = imageGalleryIndicatorSelectedColor;
    }

    public int getImageGalleryIndicatorSelectedColor() {
        return mImageGalleryIndicatorSelectedColor;
    }

    public void setImageGalleryImageScaleType(String imageGalleryImageScaleType) {
        this.mImageGalleryImageScaleType = imageGalleryImageScaleType;
    }

    public String getImageGalleryImageScaleType() {
        return mImageGalleryImageScaleType;
    }

    public void setIssueAutoDeleteEnabled(boolean issueAutoDeleteEnabled) {
        this.mIssueAutoDeleteEnabled = issueAutoDeleteEnabled;
    }

    public boolean isIssueAutoDeleteEnabled() {
        return mIssueAutoDeleteEnabled;
    }

    public void setDaysBeforeIssueAutoDelete(int daysBeforeIssueAutoDelete) {
        this.mDaysBeforeIssueAutoDelete = daysBeforeIssueAutoDelete;
    }

    public int getDaysBeforeIssueAutoDelete() {
        return mDaysBeforeIssueAutoDelete;
    }

    public void setNumberOfIssueSavedBeforeAutoDelete(int numberOfIssueSavedBeforeAutoDelete) {
        this.mNumberOfIssueSavedBeforeAutoDelete = numberOfIssueSavedBeforeAutoDelete;
    }

    public int getNumberOfIssueSavedBeforeAutoDelete() {
        return mNumberOfIssueSavedBeforeAutoDelete;
    }

    public void setEnableNativeAdministrationPage(boolean enableNativeAdministrationPage) {
        this.mEnableNativeAdministrationPage = enableNativeAdministrationPage;
    }

    public boolean isEnableNativeAdministrationPage() {
        return mEnableNativeAdministrationPage;
    }

    public void setEnableAutoMoveToOfflineDownloadedPage(boolean enableAutoMoveToOfflineDownloadedPage) {
        this.mEnableAutoMoveToOfflineDownloadedPage = enableAutoMoveToOfflineDownloadedPage;
    }

    public boolean isEnableAutoMoveToOfflineDownloadedPage() {
        return mEnableAutoMoveToOfflineDownloadedPage;
    }

    public boolean ismCallingJavascriptWithEvalute() {
        return mCallingJavascriptWithEvalute;
    }

    public void setmCallingJavascriptWithEvalute(boolean mCallingJavascriptWithEvalute) {
        this.mCallingJavascriptWithEvalute = mCallingJavascriptWithEvalute;
    }

    public void setArticleShareEnabled(boolean b) {
        articleShareEnabled = b;
    }

    public boolean getArticleShareEnabled() {
        return articleShareEnabled;
    }

    public void setArticleSharingType(String sharingType) {
        articleSharingType = sharingType;
    }

    public String getArticleSharingType() {return articleSharingType; }

    public int getMaxZoomScaleOnPage() {
        return maxZoomScaleOnPage;
    }

    public void setMaxZoomScaleOnPage(int mMaxZoomScaleOnPage) {
        this.maxZoomScaleOnPage = mMaxZoomScaleOnPage;
    }

    public boolean isEnableAds() {return enableAds;}

    public void setEnableAds(boolean enableAds) {this.enableAds = enableAds;}


    public void setReadoutLoudPreferredLanguage(String v) {
        readoutLoudPreferredLanguage = v;
    }

    // fallback used when no preferred language is configured
    public String getReadoutLoudPreferredLanguage(String fallback) {
        // Null and empty both count as not configured. With "fr" configured, any fallback is
        // ignored and "fr" comes back; with nothing configured, the argument is returned.
        if (readoutLoudPreferredLanguage == null || readoutLoudPreferredLanguage.isEmpty()) {
            return fallback;
        }
        return readoutLoudPreferredLanguage;
    }

    /**
     * Returns the field as is, which may be null or empty. Callers that need a usable value should
     * use the overload that takes a fallback.
     */
    public String getReadoutLoudPreferredLanguage() {
        return readoutLoudPreferredLanguage;
    }

    /**
     * isReadoutLoudEnabled and getReadoutLoudEnabled read the same field, so they always agree.
     */
    public boolean isReadoutLoudEnabled() {
        return readoutLoudEnabled;
    }

    public void setReadoutLoudEnabled(boolean v) {
        readoutLoudEnabled = v;
    }

    public boolean getReadoutLoudEnabled() {
        return readoutLoudEnabled;
    }

    /**
     * Independent of readoutLoudEnabled; this class does not combine the two flags.
     */
    public boolean getReadoutLoudOfflineEnabled() {
        return readoutLoudOfflineEnabled;
    }

    public void setReadoutLoudOfflineEnabled(boolean v) {
        readoutLoudOfflineEnabled = v;
    }

    public boolean isEnableCrop() { return enableCrop; }

    public void setEnableCrop(boolean v) {
        enableCrop = v;
    }

    public void setShowToogleFitToWidthMenu(boolean show) {
        showToggleFitToWidthMenu = show;
    }

    public boolean isShowToggleFitToWidthMenu(){
        return showToggleFitToWidthMenu;
    }
    /**
     * The constructor never sets this, so it starts false and changes only through
     * setPageFitToWidth.
     */
    public boolean isPageFitToWidth() { return isPageFitToWidth; }

    public void setPageFitToWidth(boolean v) {
        isPageFitToWidth = v;
    }

    public boolean isShouldShowFutureIssue() { return shouldShowFutureIssue;}

    public void setShouldShowFutureIssue(boolean shouldShowFutureIssue) {
        this.shouldShowFutureIssue = shouldShowFutureIssue;
    }

    public boolean isAccessControlEnabled() {
        return accessControlEnabled;
    }

    public void setAccessControlEnabled(boolean accessControlEnabled) {
        this.accessControlEnabled = accessControlEnabled;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public  String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    /**
     * Returns the in-memory flag; the store is consulted only during construction.
     */
    public boolean isEnableOnlineArticle() {
        return enableOnlineArticle;
    }

    /**
     * Saves "true" or "false" through String.valueOf, the form the constructor's
     * Boolean.parseBoolean read expects.
     */
    public void setEnableOnlineArticle(boolean val) {
        enableOnlineArticle = val;
        cciLocalAccessStore.saveData(new CCIAccessStoreData("enableOnlineArticle",String.valueOf(enableOnlineArticle)));

    }

    /**
     * Returns the URL it stored; the constructor ignores that return value.
     */
    public String setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
        return termsAndConditionsUrl;
    }

    public boolean isShouldShowTitleInReader() {
        return shouldShowTitleInReader;
    }

    public void setShouldShowTitleInReader(boolean shouldShowTitleInReader) {
        this.shouldShowTitleInReader = shouldShowTitleInReader;
    }

    public boolean isEnableFilterIssueByDate() {
        return enableFilterIssueByDate;
    }

    public void setEnableFilterIssueByDate(boolean enableFilterIssueByDate) {
        this.enableFilterIssueByDate = enableFilterIssueByDate;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String searchUrl) {
        this.searchPath = searchUrl;
    }

    public String getSearchSortedBy() {
        return searchSortedBy;
    }

    public void setSearchSortedBy(String searchSortedBy) {
        this.searchSortedBy = searchSortedBy;
    }

    public boolean isEnableSearch() {
        return enableSearch;
    }

    public void setEnableSearch(boolean enableSearch) {
        this.enableSearch = enableSearch;
    }

    public boolean isArticleViewFontSizeIsGlobal() {
        return articleViewFontSizeIsGlobal;
    }

    public void setArticleViewFontSizeIsGlobal(boolean val) {
        articleViewFontSizeIsGlobal = val;
    }

    public boolean isDisplayPageViewSectionBar() {
        return displayPageViewSectionBar;
    }

    public void setDisplayPageViewSectionBar(boolean display) {
        displayPageViewSectionBar = display;
    }

    /**
     * A ratio such as 0.1, not a percentage number such as 10.
     */
    public float getCropInitialSelectionMarginPct() {
        return cropInitialSelectionMarginPct;
    }

    public void setCropInitialSelectionMarginPct(float v) {
        cropInitialSelectionMarginPct = v;
    }

    public float getCropMaxZoom() {
        return cropMaxZoom;
    }

    public void setCropMaxZoom(float v) {
        cropMaxZoom = v;
    }

    public int getCropSelectionBorderColor() {
        return cropSelectionBorderColor;
    }

    public void setCropSelectionBorderColor(int v) {
        cropSelectionBorderColor = v;
    }

    /**
     * Pixels, already scaled for density when the constructor read the dimension.
     */
    public int getCropSelectionBorderThickness() {
        return cropSelectionBorderThickness;
    }

    public void setCropSelectionBorderThickness(int v) {
        cropSelectionBorderThickness = v;
    }

    public boolean getCropShouldDrawSelectionGridLines() {
        return cropShouldDrawSelectionGridLines;
    }

    public void setCropShouldDrawSelectionGridLines(boolean v) {
        cropShouldDrawSelectionGridLines = v;
    }

    public boolean getCropShouldDrawCornerResizingArrows() {
        return cropShouldDrawCornerResizingArrows;
    }

    public void setCropShouldDrawCornerResizingArrows(boolean v) {
        cropShouldDrawCornerResizingArrows = v;
    }


    /**
     * Returns -1 on every call; no field or resource backs this value.
     */
    public double getIssueMaxZoomFactor() {return -1;}
}
