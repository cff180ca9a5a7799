/*
 * Sends the app's analytics events to Firebase Analytics and pushes user profile data to both
 * Firebase and CleverTap. One lazily created instance comes from getInstance, which must run
 * before any other method, because every method reads the static SDK handles that getInstance
 * fills. Each event method builds a Bundle with the stored user id, a user-state label mapped by
 * getUserState, a fixed "Android" platform value and fields specific to the event. It then logs
 * that Bundle under one of the private event-name constants. The three profile methods send the
 * same email and id fields to both SDKs and differ only in one extra field and in which CleverTap
 * call they use.
 */
package com.pelbevan.thehindu.android.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class StandardEventsClass {
    /**
     * Holds the Context passed to the first getInstance call; a Context passed to any later call
     * is ignored. Every SharedPreferencesUtil lookup in this class goes through this field, so the
     * singleton keeps that first caller's object alive for as long as the class is loaded.
     */
    private Context context;
    /**
     * Holds the singleton. It is null until the first getInstance call, and nothing in this class
     * resets it.
     */
    private static StandardEventsClass eventClass;
    /**
     * CleverTap default instance, built from the application context in getInstance. Only the
     * profile methods at the end of the class use it, and it is also handed to readerEventsClass.
     */
    private static CleverTapAPI clevertapDefaultInstance;
    /**
     * Firebase handle shared by every event method and by the profile methods. It stays null until
     * getInstance has run.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Obtained once in getInstance and given the CleverTap instance there; no other method in this
     * class reads it.
     */
    private static ReaderEventsClass readerEventsClass;

    /**
     * Public parameter keys shared with callers. Each value is the exact parameter name sent to
     * the analytics SDKs, so editing a value changes what reports receive, not just a Java
     * identifier.
     */
    public static final String search_key = "searchKeyword";
    public static final String articleName_key = "articleName";
    public static final String articleId_key = "articleId";
    public static final String settingOption_key = "settingOption";
    /**
     * The three term keys differ only in spelling and case: "Term_Id", "Term_Name" and
     * "Term_name". setSubscriptionSuccess uses termName_key, so its term name arrives under the
     * lowercase "Term_name".
     */
    public static final String termId_key = "Term_Id";
    public static final String term_key = "Term_Name";
    public static final String termName_key = "Term_name";
    public static final String url_key = "URL";
    public static final String referrer_key = "Referrer";
    public static final String trigger_key = "Trigger";
    public static final String duration_key = "Duration";
    public static final String autoRenew_key = "autoRenew";
    public static final String userId_key = "userId";
    public static final String articleClick_key = "articleClick";
    /**
     * Two price keys with different roles: price_key carries a caller-formatted string under
     * "Pricing", and raw_price_key carries the numeric amount under "price".
     * setSubscriptionSuccess sends both.
     */
    public static final String price_key = "Pricing";
    public static final String raw_price_key = "price";
    public static final String paymentMode_key = "paymentMode";
    public static final String coupon_key = "coupon_code";
    public static final String articleUrl_key = "article_url";
    public static final String sectionName_key = "sectionName";
    public static final String edition_key = "Edition";
    public static final String checkedEdition_key = "checkededition";
    public static final String editionDate_key = "Date_of_Edition";
    public static final String update_key = "update";
    public static final String mail_key = "registeredEmailId";
    public static final String menu_key = "menu";
    public static final String paymentType_key = "Payment_type";
    public static final String count_key = "count";
    public static final String userState_key = "userState";
    public static final String resource_key = "resource";
    /**
     * Unlike its neighbours, this key has no _key suffix, but it is used the same way as a
     * parameter name.
     */
    public static final String billing_period = "billing_period";
    public static final String subscriptionStartDate_key = "subscriptionStartDate";
    public static final String subscriptionEndDate_key = "subscriptionEndDate";
    public static final String planDuration_key = "planDuration";
    public static final String promotionApplied_key = "promotionApplied";
    public static final String packName_key = "packName";
    public static final String packCurrency_key = "packCurrency";
    public static final String packValue_key = "packValue";
    public static final String failureReason_key = "failureReason";
    public static final String platform_key = "platform";


    /**
     * Firebase event names. Each event method below logs exactly one of these, and two methods
     * never share one.
     */
    private static final String BOOKMARK = "Book_mark";
    private static final String SEARCH_KEYWORD = "Search_keyword";
    private static final String SHARE_APP = "Share_this_app";
    private static final String BOTTOM_BAR = "Bottom_bar";
    private static final String SUBSCRIPTION_SUCCESS = "Subscription_success";
    private static final String MY_FAV_ARTICLE = "My_Favourite_article";
    private static final String SETTINGS_CLICK = "Settings_click";
    private static final String MY_ACCOUNT = "My_account";
    private static final String PAGE_VIEW = "Page_view";
    private static final String PAGE_VIEW_ARTICLEVIEW = "Page_view_articleview";
    private static final String PAGE_VIEW_IMAGEVIEW = "Page_view_Imageview";
    private static final String READ_ALOUD = "Read_aloud";
    private static final String ARTICLE_TEXT_SIZE = "Article_Text_size";
    private static final String DOWNLOAD_ARTICLE_IMAGES = "Download_Article_Images";
    private static final String DOWNLOAD_PAGES = "Download_Pages";
    private static final String SHARE_ARTICLE = "Share_article";
    private static final String PRINT_ARTICLE = "Print_article";
    private static final String SIGNUP_FAILED = "Signup_failed";
    private static final String REGULAR_SIGNUP_WITHOUT_TRIAL = "Regular_signup_without_trial";
    private static final String LOGGED_IN = "Logged_in";
    /**
     * These two event names are public, unlike the rest, so code outside the class can refer to
     * them.
     */
    public static final String CHOOSE_EDITION = "Choose_your_edition";
    public static final String CHANGE_EDITION = "Change_Choose_your_edition_settings";
    private static final String FREE_TRIAL_SIGNUP = "Free_trial_signup";
    private static final String LOG_OUT = "Log_out";

    /**
     * The constructor is private, so getInstance is the only way to get an instance. It sets
     * nothing; getInstance assigns the context and the static handles right after construction.
     */
    private StandardEventsClass() {
    }

    /**
     * Creates the instance and the SDK handles on the first call and returns the same object on
     * every later call. For example, if the first call passes an Activity, a later call from a
     * Service gets back the instance that still holds that Activity as its context.
     */
    public static StandardEventsClass getInstance(Context context) {
        if (eventClass == null) {
            eventClass = new StandardEventsClass();
            eventClass.context = context;
            // The SDK handles are built from the application context, while the context field
            // keeps the caller's own object.
            clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            // These two steps depend on order: clevertapDefaultInstance must be assigned before
            // setCleverTapInstance runs, or the reader events object would receive null on the
            // first call.
            readerEventsClass = ReaderEventsClass.Companion.getInstance(context);
            readerEventsClass.setCleverTapInstance(clevertapDefaultInstance);
        }
        return eventClass;
    }

    /**
     * Turns the stored access state into the label sent under userState. For example,
     * "HasActiveAccess" becomes "Subscriber" and "ExpiredAccess" becomes "registered". Any other
     * value, including an empty string, becomes "Anon". A switch on a String requires a non-null
     * value; a null stored state throws NullPointerException here and stops the event being
     * logged.
     */
    private String getUserState() {
        String userState = SharedPreferencesUtil.getInstance(context).getUserState();
        switch (userState) {
            case "FreeTrial":
                userState = "freetrial";
                break;
            case "HasActiveAccess":
                userState = "Subscriber";
                break;
            case "ExpiredAccess":
                userState = "registered";
                break;
            default:
                userState = "Anon";
                break;
        }
        return userState;
    }

    /**
     * Logs Free_trial_signup with only the common fields. The state is read when this method is
     * called, so if the caller logs before the new access state is saved, the label from the
     * previous state is sent.
     */
    public void freeTrialSignup() {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(FREE_TRIAL_SIGNUP, bundle);
    }

    /**
     * Same bundle shape as freeTrialSignup; only the event name differs.
     */
    public void setRegularSignupWithoutTrial() {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(REGULAR_SIGNUP_WITHOUT_TRIAL, bundle);
    }

    /**
     * Unlike the other sign-in events, this one sends no user state. It carries the caller's text
     * under the "update" key instead.
     */
    public void setSignupFailed(String update) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.update_key, update);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(SIGNUP_FAILED, bundle);
    }

    /**
     * The user state is read at call time, so whether this runs before or after the stored state
     * is updated after login decides which label is reported.
     */
    public void setLoggedIn() {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(LOGGED_IN, bundle);
    }

    /**
     * If the stored state has already been changed to a value outside the three mapped ones before
     * this call, the event reports "Anon" rather than the state the user had while logged in.
     */
    public void setLogOut() {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(LOG_OUT, bundle);
    }

    /**
     * Unlike most event methods, every field here, including the edition and the edition date,
     * comes from the caller rather than from stored preferences.
     */
    public void setSearchKeyword(String searchKeyword, String articleClick, String edition, String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.search_key, searchKeyword);
        bundle.putString(StandardEventsClass.articleClick_key, articleClick);
        bundle.putString(StandardEventsClass.edition_key, edition);
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(SEARCH_KEYWORD, bundle);
    }

    /**
     * The id, name and date come from the call, but the Edition value is read from the stored
     * selected edition.
     */
    public void setMyFavArticle(String id, String name, String edition, String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.articleId_key, id);
        bundle.putString(StandardEventsClass.articleName_key, name);
        // The edition is taken from SharedPreferencesUtil at call time, so it reflects whichever
        // edition is selected when the event fires.
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(MY_FAV_ARTICLE, bundle);
    }

    /**
     * Puts the option under settingOption_key. setBottomBar uses the same key and shape, so the
     * two events differ only in their event name.
     */
    public void setSettingsClick(String option) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.settingOption_key, option);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(SETTINGS_CLICK, bundle);
    }

    /**
     * Reuses settingOption_key for the bottom bar choice. Reports therefore tell the two events
     * apart by event name, not by parameter name.
     */
    public void setBottomBar(String option) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.settingOption_key, option);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(BOTTOM_BAR, bundle);
    }

    /**
     * Sends only the user id, user state and platform.
     */
    public void setMyAccount() {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString(StandardEventsClass.platform_key, "Android");
        firebaseAnalytics.logEvent(MY_ACCOUNT, bundle);
    }

    //subscription_success

    public void setSubscriptionSuccess(String url, String trigger, String termName, String termId, String pricing, String planDuration, String paymentMode, long price, String billingPeriod) {
        // Logs Subscription_success. Unlike the other events, it sends no userState, and it
        // carries the plan details the caller passes. Pricing arrives as a string, while price
        // arrives as a number.
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.url_key, url);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString(StandardEventsClass.trigger_key, trigger);
        bundle.putString(StandardEventsClass.price_key, pricing);
        bundle.putString(StandardEventsClass.planDuration_key, planDuration);
        bundle.putString(StandardEventsClass.termId_key, termId);
        bundle.putString(StandardEventsClass.termName_key, termName);
        bundle.putString(StandardEventsClass.paymentMode_key, paymentMode);
        // The long price is widened to float. For example, 49900 becomes 49900.0f. A float holds
        // whole numbers exactly only up to 16,777,216, so larger amounts may be sent rounded.
        bundle.putFloat(StandardEventsClass.raw_price_key, price);
        bundle.putString(StandardEventsClass.billing_period, billingPeriod);
        firebaseAnalytics.logEvent(SUBSCRIPTION_SUCCESS, bundle);
    }

    /**
     * Builds the page-level bundle. setPageArticleView builds the same bundle under a different
     * event name. Most caller values go under literal keys such as "Issue_Name" and "Page_Number".
     * Referrer and Edition are read from stored preferences, and Date_of_Edition comes from doe.
     */
    public void setPageView(String issue_name,
                            String issue_publication_date,
                            String issue_zone,
                            String label,
                            String orientation,
                            String os,
                            String page_internal_id,
                            String page_name,
                            String page_layout_desk,
                            String page_number,
                            String page_section_name,
                            String referrer,
                            String edition,
                            String doe) {
        // These literal keys, unlike the public constants, are repeated as plain strings in each
        // page and article method. Renaming one means changing it in every method that builds this
        // layout.
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        // The referrer is the install referrer saved in SharedPreferencesUtil. It is read fresh on
        // each call.
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        // Like the referrer, the edition comes from the stored selected edition at call time.
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        firebaseAnalytics.logEvent(PAGE_VIEW, bundle);
    }

    /**
     * Same fields, keys and sources as setPageView. Only the logged event name,
     * Page_view_articleview, differs.
     */
    public void setPageArticleView(String issue_name,
                                   String issue_publication_date,
                                   String issue_zone,
                                   String label,
                                   String orientation,
                                   String os,
                                   String page_internal_id,
                                   String page_name,
                                   String page_layout_desk,
                                   String page_number,
                                   String page_section_name,
                                   String referrer,
                                   String edition,
                                   String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        firebaseAnalytics.logEvent(PAGE_VIEW_ARTICLEVIEW, bundle);
    }

    /**
     * Adds article fields to the page layout: byline, headline, internal id and articleName.
     * setBookmark and setArticleTextSizeChange build exactly this bundle. setShareArticle and
     * setPrintArticle build it plus an article URL.
     */
    public void setReadAloud(String issue_name,
                             String issue_publication_date,
                             String issue_zone,
                             String label,
                             String orientation,
                             String os,
                             String article_by_line,
                             String article_headline,
                             String article_internal_id,
                             String page_internal_id,
                             String page_name,
                             String page_layout_desk,
                             String page_number,
                             String page_section_name,
                             String article_name,
                             String referrer,
                             String edition,
                             String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        // The article keys mix lowercase and camel case ("article_byline", "article_InternalId").
        // Reports match these exact spellings, so they must stay the same across all five article
        // methods.
        bundle.putString("article_byline", article_by_line);
        bundle.putString("article_headline", article_headline);
        bundle.putString("article_InternalId", article_internal_id);
        // The article name uses the public articleName_key constant, "articleName", while the
        // other article fields use literal keys.
        bundle.putString(StandardEventsClass.articleName_key, article_name);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        firebaseAnalytics.logEvent(READ_ALOUD, bundle);
    }

    /**
     * Same bundle as setReadAloud, logged under the Book_mark event name.
     */
    public void setBookmark(String issue_name,
                            String issue_publication_date,
                            String issue_zone,
                            String label,
                            String orientation,
                            String os,
                            String article_by_line,
                            String article_headline,
                            String article_internal_id,
                            String page_internal_id,
                            String page_name,
                            String page_layout_desk,
                            String page_number,
                            String page_section_name,
                            String article_name,
                            String referrer,
                            String edition,
                            String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", article_by_line);
        bundle.putString("article_headline", article_headline);
        bundle.putString("article_InternalId", article_internal_id);
        bundle.putString(StandardEventsClass.articleName_key, article_name);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        firebaseAnalytics.logEvent(BOOKMARK, bundle);
    }

    /**
     * Same bundle as setReadAloud, logged as Article_Text_size. The new text size itself is not
     * among the fields sent.
     */
    public void setArticleTextSizeChange(String issue_name,
                                         String issue_publication_date,
                                         String issue_zone,
                                         String label,
                                         String orientation,
                                         String os,
                                         String article_by_line,
                                         String article_headline,
                                         String article_internal_id,
                                         String page_internal_id,
                                         String page_name,
                                         String page_layout_desk,
                                         String page_number,
                                         String page_section_name,
                                         String article_name,
                                         String referrer,
                                         String edition,
                                         String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", article_by_line);
        bundle.putString("article_headline", article_headline);
        bundle.putString("article_InternalId", article_internal_id);
        bundle.putString(StandardEventsClass.articleName_key, article_name);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        firebaseAnalytics.logEvent(ARTICLE_TEXT_SIZE, bundle);
    }

    /**
     * Same article bundle as setReadAloud, with the caller's url added under article_url, and
     * logged as Share_article.
     */
    public void setShareArticle(String issue_name,
                                String issue_publication_date,
                                String issue_zone,
                                String label,
                                String orientation,
                                String os,
                                String article_by_line,
                                String article_headline,
                                String article_internal_id,
                                String page_internal_id,
                                String page_name,
                                String page_layout_desk,
                                String page_number,
                                String page_section_name,
                                String article_name,
                                String referrer,
                                String edition,
                                String doe,
                                String url) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", article_by_line);
        bundle.putString("article_headline", article_headline);
        bundle.putString("article_InternalId", article_internal_id);
        bundle.putString(StandardEventsClass.articleName_key, article_name);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        // The URL is the only field that setShareArticle and setPrintArticle send beyond the
        // common article layout.
        bundle.putString(StandardEventsClass.articleUrl_key, url);
        firebaseAnalytics.logEvent(SHARE_ARTICLE, bundle);
    }

    /**
     * Same fields and order as setShareArticle, including article_url; only the event name
     * Print_article differs.
     */
    public void setPrintArticle(String issue_name,
                                String issue_publication_date,
                                String issue_zone,
                                String label,
                                String orientation,
                                String os,
                                String article_by_line,
                                String article_headline,
                                String article_internal_id,
                                String page_internal_id,
                                String page_name,
                                String page_layout_desk,
                                String page_number,
                                String page_section_name,
                                String article_name,
                                String referrer,
                                String edition,
                                String doe,
                                String url) {
        Bundle bundle = new Bundle();
        bundle.putString(StandardEventsClass.userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(StandardEventsClass.userState_key, getUserState());
        bundle.putString("Issue_Name", issue_name);
        bundle.putString("Issue_Publication_Date", issue_publication_date);
        bundle.putString("Issue_Zone", issue_zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", article_by_line);
        bundle.putString("article_headline", article_headline);
        bundle.putString("article_InternalId", article_internal_id);
        bundle.putString(StandardEventsClass.articleName_key, article_name);
        bundle.putString(StandardEventsClass.platform_key, "Android");
        bundle.putString("Page_Internal_Id", page_internal_id);
        bundle.putString("Page_Internal_name", page_name);
        bundle.putString("Page_Layout_desk", page_layout_desk);
        bundle.putString("Page_Number", page_number);
        bundle.putString("Page_Section_Name", page_section_name);
        bundle.putString(StandardEventsClass.referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(StandardEventsClass.edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(StandardEventsClass.editionDate_key, doe);
        bundle.putString(StandardEventsClass.articleUrl_key, url);
        firebaseAnalytics.logEvent(PRINT_ARTICLE, bundle);
    }

    /**
     * Sends profile data after sign-up. The email goes twice, under "Email" and "EmailId", along
     * with the UID and a fixed platform value. CleverTap receives it through pushProfile, which
     * updates the current profile, and Firebase receives each value as a user property.
     */
    public void setSignupUserProperties(String email, String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("Email", email);
        map.put("EmailId", email);
        map.put("UID", uid);
        map.put("User Auth Platform", "Android");
        // CleverTap gets all four values in one map, while Firebase, below, takes them one
        // setUserProperty call at a time.
        clevertapDefaultInstance.pushProfile(map);

        // The Firebase user property names match the CleverTap map keys, so both tools see the
        // same names for the same values.
        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("User Auth Platform", "Android");
    }

    /**
     * Same email and UID fields as the sign-up method, but it adds the caller's currency code
     * under "Currency" instead of the platform. It also uses pushProfile, so it updates the
     * profile CleverTap currently has active.
     */
    public void setPlanSelectedProperties(String email, String uid, String currencyCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("Email", email);
        map.put("EmailId", email);
        map.put("UID", uid);
        map.put("Currency", currencyCode);
        clevertapDefaultInstance.pushProfile(map);

        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("Currency", currencyCode);
    }

    /**
     * Sends the same fields as setSignupUserProperties, but it calls CleverTap's onUserLogin
     * instead of pushProfile. onUserLogin ties the map to a user identity and can switch CleverTap
     * to that user's existing profile, while pushProfile only updates the active profile.
     */
    public void setLoginUserProperties(String email, String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("Email", email);
        map.put("EmailId", email);
        map.put("UID", uid);
        map.put("User Auth Platform", "Android");
        clevertapDefaultInstance.onUserLogin(map);

        // The Firebase side is identical to the sign-up method; only the CleverTap call above
        // differs between the two.
        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("User Auth Platform", "Android");
    }


}
