/*
 * Sends the app's user and subscription analytics to CleverTap, with a few calls also going to
 * Amplitude. getInstance creates one shared object, looks up CleverTap's default instance once,
 * and hands that same instance to ReaderEventsClass, so both classes report to one CleverTap
 * client. Each set… method copies its arguments into a String-to-Object map under the key
 * constants declared here. It then either updates the user's CleverTap profile (pushProfile,
 * onUserLogin, setMultiValuesForKey) or pushes a named event (pushEvent). Sign-up and login also
 * build an Amplitude success event and identify the user there, and logout resets the Amplitude
 * user after its CleverTap event.
 */
package com.pelbevan.thehindu.android.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.pelbevan.thehindu.android.app.Application;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventClass {

    /**
     * The one shared instance, created on the first getInstance call and returned on every later
     * call.
     */
    private static EventClass eventClass;
    /**
     * Kept in a static field so ReaderEventsClass is looked up and wired to CleverTap only once,
     * together with the singleton.
     */
    private static ReaderEventsClass readerEventsClass;
    /**
     * The CleverTap client that every instance method writes through. It is static and only
     * assigned inside getInstance, which is the only way to obtain an instance, so it is set
     * before any instance method can run.
     */
    private static CleverTapAPI clevertapDefaultInstance;

    /**
     * The constructor is private so instances come only from getInstance, which keeps the static
     * CleverTap field set up before use.
     */
    private EventClass() {
    }

    /**
     * Lazily builds the singleton on the first call; the context is used only then. Later calls
     * return the cached object, whatever context they pass.
     */
    public static EventClass getInstance(Context context) {
        if (eventClass == null) {
            eventClass = new EventClass();
            // Passing the application context rather than the caller's context keeps the CleverTap
            // lookup from depending on a short-lived Activity.
            clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            readerEventsClass = ReaderEventsClass.Companion.getInstance(context);
            // This must follow the lookup above, so ReaderEventsClass receives the same non-null
            // client that this class pushes to.
            readerEventsClass.setCleverTapInstance(clevertapDefaultInstance);
        }

        return eventClass;
    }

    //region CleverTapAPI
    public static final String SIGN_UP_SUCCESS = "Sign Up Successful";
    /**
     * Event names passed to pushEvent in this region. They are the exact strings that appear on
     * the CleverTap side, so renaming one starts a new event there.
     */
    public static final String LOGIN_SUCCESS = "Log In Successful";
    public static final String LOGOUT_SUCCESS = "Log Out Successful";
    public static final String PLANS_SHOWN = "Plans Shown";
    public static final String PLAN_SELECTED = "Plan Selected";
    public static final String PAYMENT_SELECTED = "Payment Selected";
    public static final String COMPLETE_TRANSACTION = "Complete Transaction";
    public static final String CHARGED = "Charged";
    public static final String PAGE_VISITED = "Page Visited";
    public static final String METERED_PAYWALL_HIT = "Metered Paywall Hit";
    public static final String PREMIUM_PAYWALL_HIT = "Premium Paywall Hit";
    public static final String ARTICLE_VIEW = "Article View";
    public static final String FREE_TRIAL_ACTIVATED = "Free Trial Activated";

    /**
     * IN_APP_RESPONSE is the event name pushed by the response methods further down.
     * PIANO_RESPONSE sits beside it as a constant.
     */
    public static final String IN_APP_RESPONSE = "In app response";
    public static final String PIANO_RESPONSE = "Piano response";

    /**
     * Property keys for event maps. mail_key is "registeredEmailId", which differs from the
     * "EmailId" and "Email" keys written by the profile methods below.
     */
    public static final String platform_key = "Platform";
    public static final String referrer_key = "Referrer";
    public static final String mail_key = "registeredEmailId";
    public static final String packCurrency_key = "packCurrency";
    public static final String packValue_key = "packValue";
    public static final String packName_key = "packName";
    public static final String planDuration_key = "planDuration";
    public static final String resource_key = "resource";
    public static final String term_key = "term";
    public static final String paymentMode_key = "paymentMode";
    public static final String autoRenew_key = "autoRenew";
    public static final String promotionApplied_key = "promotionApplied";
    public static final String subscriptionStartDate_key = "subscriptionStartDate";
    public static final String subscriptionEndDate_key = "subscriptionEndDate";
    public static final String url_key = "URL";
    public static final String failureReason_key = "failureReason";
    /**
     * This has the same text as the "subscriber_status" literal used in the profile maps, so
     * profile data and event data share one attribute name.
     */
    public static final String subscriberStatus_key = "subscriber_status";
    public static final String rawPrice_key = "rawPrice";

    /**
     * Builds a profile update from the sign-up data and merges it into the current CleverTap
     * profile with pushProfile. The email goes in twice, under "EmailId" and "Email", so both
     * property names stay filled. "User Auth Platform" is always the literal "Android".
     */
    public void setSignupUserProperties(String email, String uid, String subscriptionStatus) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("EmailId", email);
        profileUpdate.put("Email", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("User Auth Platform", "Android");
        profileUpdate.put("subscriber_status", subscriptionStatus);
        clevertapDefaultInstance.pushProfile(profileUpdate);
    }

    /**
     * Like the sign-up profile update, but records the chosen currency under "Currency" and writes
     * no auth-platform property. It is also sent with pushProfile, so it updates the profile
     * already in use.
     */
    public void setPlanSelectedProperties(String email, String uid, String currency, String subscriptionStatus) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("EmailId", email);
        profileUpdate.put("Email", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("Currency", currency);
        profileUpdate.put("subscriber_status", subscriptionStatus);
        clevertapDefaultInstance.pushProfile(profileUpdate);
    }

    /**
     * Builds the same keys and values as setSignupUserProperties but sends them through
     * onUserLogin instead of pushProfile. CleverTap uses the identity fields in this map to attach
     * the session to that user's profile rather than only update the current one.
     */
    public void setLoginUserProperties(String email, String uid, String subscriptionStatus) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("EmailId", email);
        profileUpdate.put("Email", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("User Auth Platform", "Android");
        profileUpdate.put("subscriber_status", subscriptionStatus);
        // onUserLogin is the step that switches identity; swapping it for pushProfile would write
        // these fields onto whichever profile is current.
        clevertapDefaultInstance.onUserLogin(profileUpdate);
    }

    /**
     * Wraps the single campaign string in a one-element list because setMultiValuesForKey takes a
     * list. For example, "spring" is stored as ["spring"] under the "install_referrer" profile
     * property.
     */
    public void setInstallReferrer(String campaign) {
        ArrayList<String> campaignList = new ArrayList<>();
        campaignList.add(campaign);
        clevertapDefaultInstance.setMultiValuesForKey("install_referrer", campaignList);
    }

    /**
     * Pushes the CleverTap "Sign Up Successful" event first. It then sends Amplitude a sign-up
     * event and identifies the user there, reading the stored value through SharedPreferencesUtil
     * with the given context.
     */
    public void setSignUpSuccess(String mail, String platform, String referrer, String subscriberStatus, Context context) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(mail_key, mail);
        eventData.put(platform_key, platform);
        eventData.put(referrer_key, referrer);
        eventData.put(subscriberStatus_key, subscriberStatus);
        // The CleverTap event goes out before the Amplitude steps, so it is recorded even if the
        // parsing below throws.
        clevertapDefaultInstance.pushEvent(SIGN_UP_SUCCESS, eventData);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(platform_key, platform);

        // Every Amplitude field except the last is a blank string, false or 0. Only the value read
        // from SharedPreferencesUtil.getLTS() carries data, converted to int.
        AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance()).pushSignupSuccess("",
                "",
                false,
                "",
                "",
                "",
                "",
                "",
                0,
                "",
                "",
                "",
                "",
                "",
                "",
                false,
                "",
                Integer.parseInt(SharedPreferencesUtil.getInstance(context).getLTS()));

        // Identifying the user after the sign-up push links later Amplitude events to this user.
        AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance()).identifyUser(context);
    }

    /**
     * Pushes "Plans Shown" with the page URL under url_key ("URL") together with the email,
     * platform, referrer and subscriber status.
     */
    public void setPlansShown(String mail, String platform, String referrer, String url, String subscriberStatus) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(mail_key, mail);
        eventData.put(platform_key, platform);
        eventData.put(referrer_key, referrer);
        eventData.put(url_key, url);
        eventData.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(PLANS_SHOWN, eventData);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);
        bundle.putString(url_key, url);
    }

    /**
     * Pushes "Free Trial Activated" with only the email and subscriber status as properties.
     */
    public void setFreeTrialActivated(String email, String subscriberStatus) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(mail_key, email);
        eventData.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(FREE_TRIAL_ACTIVATED, eventData);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, email);

    }

    /**
     * Pushes "Plan Selected" with the plan details as strings. packValue is a String here, so
     * CleverTap receives the price as text, unlike setCharged's numeric rawPrice.
     */
    public void setPlanSelected(String mail, String platform, String referrer, String packCurrency, String packValue,
                                String packName, String planDuration, String resource, String term, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(referrer_key, referrer);
        map.put(packCurrency_key, packCurrency);
        map.put(packValue_key, packValue);
        map.put(packName_key, packName);
        map.put(planDuration_key, planDuration);
        map.put(resource_key, resource);
        map.put(term_key, term);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(PLAN_SELECTED, map);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);
        bundle.putString(packCurrency_key, packCurrency);
        bundle.putString(packValue_key, packValue);
        bundle.putString(packName_key, packName);
        bundle.putString(planDuration_key, planDuration);
        bundle.putString(resource_key, resource);
        bundle.putString(term_key, term);
    }

    /**
     * Pushes "Payment Selected" with the same plan fields as setPlanSelected plus paymentMode.
     * This map carries no subscriber status.
     */
    public void setPaymentSelected(String mail, String platform, String referrer, String packCurrency, String packValue,
                                   String packName, String planDuration, String resource, String term, String paymentMode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(referrer_key, referrer);
        map.put(packCurrency_key, packCurrency);
        map.put(packValue_key, packValue);
        map.put(packName_key, packName);
        map.put(planDuration_key, planDuration);
        map.put(resource_key, resource);
        map.put(term_key, term);
        map.put(paymentMode_key, paymentMode);
        clevertapDefaultInstance.pushEvent(PAYMENT_SELECTED, map);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);
        bundle.putString(packCurrency_key, packCurrency);
        bundle.putString(packValue_key, packValue);
        bundle.putString(packName_key, packName);
        bundle.putString(planDuration_key, planDuration);
        bundle.putString(resource_key, resource);
        bundle.putString(term_key, term);
        bundle.putString(paymentMode_key, paymentMode);
    }

    /**
     * Pushes "Complete Transaction", combining setPaymentSelected's fields with the subscriber
     * status.
     */
    public void setCompleteTransaction(String mail, String platform, String referrer, String pack_currency, String pack_value,
                                       String pack_name, String planDuration, String resource, String term, String paymentMode, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(referrer_key, referrer);
        map.put(packCurrency_key, pack_currency);
        map.put(packValue_key, pack_value);
        map.put(packName_key, pack_name);
        map.put(planDuration_key, planDuration);
        map.put(resource_key, resource);
        map.put(term_key, term);
        map.put(paymentMode_key, paymentMode);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(COMPLETE_TRANSACTION, map);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);
        bundle.putString(packCurrency_key, pack_currency);
        bundle.putString(packValue_key, pack_value);
        bundle.putString(packName_key, pack_name);
        bundle.putString(planDuration_key, planDuration);
        bundle.putString(resource_key, resource);
        bundle.putString(term_key, term);
        bundle.putString(paymentMode_key, paymentMode);


    }

    /**
     * Pushes CleverTap's "Charged" event with the full purchase record. Most values are strings,
     * but the two flags and the price are passed as typed values.
     */
    public void setCharged(String mail, String platform, String referrer, String pack_currency, String pack_value,
                           String pack_name, String planDuration, String resource, String term, String paymentMode,
                           boolean autoRenew, boolean promotionApplied, String subscriptionStartDate, String subscriptionEndDate, String subscriberStatus, float rawPrice) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(referrer_key, referrer);
        map.put(packCurrency_key, pack_currency);
        map.put(packValue_key, pack_value);
        map.put(packName_key, pack_name);
        map.put(planDuration_key, planDuration);
        map.put(resource_key, resource);
        map.put(term_key, term);
        map.put(paymentMode_key, paymentMode);
        // autoRenew and promotionApplied are autoboxed to Boolean, so CleverTap gets true or false
        // values rather than the strings "true" and "false".
        map.put(autoRenew_key, autoRenew);
        map.put(promotionApplied_key, promotionApplied);
        map.put(subscriptionStartDate_key, subscriptionStartDate);
        map.put(subscriptionEndDate_key, subscriptionEndDate);
        map.put(subscriberStatus_key, subscriberStatus);
        // rawPrice is autoboxed to Float, so the amount arrives as a number. For example, 499.0f
        // stays numeric, whereas packValue above stays text.
        map.put(rawPrice_key, rawPrice);
        clevertapDefaultInstance.pushEvent(CHARGED, map);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);
        bundle.putString(packCurrency_key, pack_currency);
        bundle.putString(packValue_key, pack_value);
        bundle.putString(packName_key, pack_name);
        bundle.putString(planDuration_key, planDuration);
        bundle.putString(resource_key, resource);
        bundle.putString(term_key, term);
        bundle.putString(paymentMode_key, paymentMode);
        bundle.putBoolean(autoRenew_key, autoRenew);
        bundle.putBoolean(promotionApplied_key, promotionApplied);
        bundle.putString(subscriptionStartDate_key, subscriptionStartDate);
        bundle.putString(subscriptionEndDate_key, subscriptionEndDate);


    }

    /**
     * Pushes "Log In Successful" to CleverTap, then sends Amplitude its login event and identifies
     * the user. It uses the same blank placeholder arguments and parsed getLTS value as
     * setSignUpSuccess.
     */
    public void setLoginSuccess(String mail, String platform, String subscriberStatus, Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(LOGIN_SUCCESS, map);

        // As in sign-up, only the last argument carries data. If getLTS does not hold integer
        // text, parseInt throws here, after the CleverTap event has already been pushed.
        AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance()).pushLoginSuccess("",
                "",
                false,
                "",
                "",
                "",
                "",
                "",
                0,
                "",
                "",
                "",
                "",
                "",
                "",
                false,
                "",
                Integer.parseInt(SharedPreferencesUtil.getInstance(context).getLTS()));

        // identifyUser runs last, so it is skipped whenever the parse above throws.
        AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance()).identifyUser(context);
    }

    /**
     * Pushes "Log Out Successful" with the email, platform and subscriber status, then resets the
     * Amplitude user.
     */
    public void setLogOutSuccess(String mail, String platform, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put(platform_key, platform);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(LOGOUT_SUCCESS, map);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key, mail);
        bundle.putString(platform_key, platform);

        // The reset comes after the CleverTap push, so the logout event is still sent with the
        // outgoing user's email.
        AmplitudeEventsClass.Companion.getInstance(Application.Companion.getInstance())
                .resetUser();
    }

    /**
     * Pushes "Page Visited" keyed by URL, platform, referrer and subscriber status. No email goes
     * into this event.
     */
    public void setPageVisited(String url, String platform, String referrer, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(url_key, url);
        map.put(platform_key, platform);
        map.put(referrer_key, referrer);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(PAGE_VISITED, map);

        Bundle bundle = new Bundle();
        bundle.putString(url_key, url);
        bundle.putString(platform_key, platform);
        bundle.putString(referrer_key, referrer);


    }

    /**
     * Pushes IN_APP_RESPONSE with the caller's response text under the literal key "response" and
     * the uid under "UID", the same key name the profile maps use.
     */
    public void setInAppResponse(String mail, String uid, String response, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put("UID", uid);
        map.put("response", response);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(IN_APP_RESPONSE, map);
    }

    public void setPianoResponse(String mail, String uid, String response, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put("UID", uid);
        map.put("response", response);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent(IN_APP_RESPONSE, map);
    }

    /**
     * Uses the literal event name "Error", which has no constant in this class. The error text
     * goes under the literal key "error".
     */
    public void setError(String mail, String uid, String error, String subscriberStatus) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(mail_key, mail);
        map.put("UID", uid);
        map.put("error", error);
        map.put(subscriberStatus_key, subscriberStatus);
        clevertapDefaultInstance.pushEvent("Error", map);
    }

    /**
     * Forwards a caller-built raw Map straight to pushEvent without adding or checking keys. The
     * caller chooses both the event name and every property.
     */
    public void setReaderEvents(String eventName, Map profileUpdate) {
        clevertapDefaultInstance.pushEvent(eventName, profileUpdate);
    }

    //endregion

    //region FirebaseEventLogger

    public static final String SIGN_UP_SUCCESS_F = "sign_up_successful";
    /**
     * Snake-case names grouped under the FirebaseEventLogger region. They pair with the CleverTap
     * names above, for example "complete_transaction" with "Complete Transaction".
     */
    public static final String COMPLETE_TRANSACTION_F = "complete_transaction";
    public static final String CHARGED_F = "charged";
    public static final String LOGIN_SUCCESS_F = "log_in_successful";
    public static final String LOGOUT_SUCCESS_F = "log_out_successful";
    public static final String PLANS_SHOWN_F = "plans_shown";
    public static final String PLAN_SELECTED_F = "plan_selected";
    public static final String PAYMENT_SELECTED_F = "payment_selected";
    public static final String PAGE_VISITED_F = "page_visited";
    public static final String FREE_TRIAL_ACTIVATED_F = "free_trial_activated";

    //endregion

    //region AmaplitudeEvent

    public static final String MY_FAV_ARTICLE = "My_favourite_article";
    /**
     * Event names grouped under the Amplitude region. They use capitalised words joined by
     * underscores, unlike the CleverTap names above.
     */
    public static final String READ_ALOUD = "Read_aloud";
    public static final String BOOK_MARK = "Book_mark";
    public static final String PRINT_ARTICLE = "Print_article";
    public static final String SHARE_APP = "Share_this_app";
    public static final String SEARCH_KEYWORD = "Search_keyword";
    public static final String PAGE_VIEW = "Page_view";
    public static final String LOGGED_IN = "Logged_in";
    public static final String LOG_OUT = "Log_out";
    public static final String SUBSCRIPTION_SUCCESS = "Subscription_success";
    public static final String SHARE_ARTICLE = "Share_article";
    public static final String MY_ACCOUNT = "My_account";
    public static final String BOTTOM_BAR = "Bottom_bar";
    public static final String CHOOSE_EDITION = "Choose_your_edition";
    public static final String CHANGE_EDITION = "Change_Choose_your_edition_settings";
    public static final String SETTINGS_CLICK = "Settings_click";

    //endregion

    //region AmaplitudeEvent_key
    public static final String search_key = "search_keyword";
    /**
     * Keys for the per-user methods below. Their letter case varies, for example "Edition",
     * "userId" and "coupon_code", so each key must be copied exactly as written.
     */
    public static final String articleName_key = "articleName";
    public static final String articleId_key = "articleId";
    public static final String edition_key = "Edition";
    public static final String editionDate_key = "Date_of_Edition";
    public static final String userId_key = "userId";
    public static final String userState_key = "userState";
    public static final String settingOption_key = "settingOption";
    public static final String menu_key = "menu";
    public static final String trigger_key = "Trigger";
    public static final String price_key = "Pricing";
    public static final String duration_key = "Duration";
    public static final String coupon_key = "coupon_code";
    public static final String termName_key = "Term_name";
    public static final String termId_key = "Term_Id";
    public static final String paymentType_key = "Payment_type";
    /**
     * Holds the chosen edition in setChooseEdition and setChangedEdition.
     */
    public static final String checkedEdition_key = "checkededition";
    public static final String sectionName_key = "sectionName";

    //endregion

    //region login_splash
    public static final String SIGNUP_FAILED = "Signup_failed";
    /**
     * count_key is an int-valued key, paired with failureReason_key in setSignupFailed.
     */
    public static final String FREE_TRIAL_SIGNUP = "Free_trial_signup";
    public static final String REGULAR_SIGNUP_WITHOUT_TRIAL = "Regular_signup_without_trial";
    public static final String count_key = "count";
    /**
     * TEXT_SIZE sits in the same constants region as the sign-up names.
     */
    public static final String TEXT_SIZE = "Text_size";
    //endregion

    public void setFreeTrialSignup(String userId, String userState) {
        // Puts the user id and user state under userId_key and userState_key, the same two-key
        // layout the next several methods start with.
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
    }

    public void setRegularSignupWithoutTrial(String userId, String userState) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
    }

    /**
     * count is an Integer that putInt unboxes. A null count therefore throws NullPointerException
     * before the failure reason is stored.
     */
    public void setSignupFailed(Integer count, String failureReason) {
        Bundle params = new Bundle();
        params.putInt(count_key, count);
        params.putString(failureReason_key, failureReason);
    }

    public void setLoggedIn(String userId, String userState) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
    }

    public void setLogOut(String userId, String userState) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
    }

    /**
     * setChooseEdition and setChangedEdition fill identical keys. Only the method called tells the
     * first edition choice apart from a later change.
     */
    public void setChooseEdition(String userId, String userState, String checkedEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(checkedEdition_key, checkedEdition);
    }

    public void setChangedEdition(String userId, String userState, String checkedEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(checkedEdition_key, checkedEdition);
    }

    /**
     * The doe argument goes under editionDate_key ("Date_of_Edition") and the edition under
     * edition_key ("Edition"). The search text is stored under "search_keyword".
     */
    public void setSearchKeyword(String userId, String userState, String search, String edition, String doe) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(search_key, search);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
    }

    /**
     * Records which bottom-bar menu entry was chosen under menu_key, next to the user id and
     * state.
     */
    public void setBottomBar(String userId, String userState, String menu) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(menu_key, menu);
    }

    /**
     * Stores the edition with the user fields under the same "Edition" key used by the search and
     * article methods.
     */
    public void setMyAccount(String userId, String userState, String edition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(edition_key, edition);
    }

    /**
     * Nine string fields. The price goes under "Pricing", the term name under "Term_name" and the
     * coupon under "coupon_code", so each value follows its own key spelling.
     */
    public void setSubscriptionSuccess(String userId, String userState, String trigger, String TermName, String termId, String pricing, String duration, String paymentType, String couponCode) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(trigger_key, trigger);
        bundle.putString(termName_key, TermName);
        bundle.putString(termId_key, termId);
        bundle.putString(price_key, pricing);
        bundle.putString(duration_key, duration);
        bundle.putString(paymentType_key, paymentType);
        bundle.putString(coupon_key, couponCode);

    }

    /**
     * Stores the chosen settings option under settingOption_key, alongside the user id and state.
     */
    public void setSettingsClick(String userId, String userState, String settingOption) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(settingOption_key, settingOption);
    }

    /**
     * articleId is stored under articleId_key and doe under editionDate_key. The read-aloud,
     * bookmark, share and print methods below use this same eight-key layout.
     */
    public void setPageView(String userId, String userState, String articleId, String articleName, String edition, String doe, String url, String section) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
        bundle.putString(url_key, url);
        bundle.putString(sectionName_key, section);


    }

    public void setReadAloud(String userId, String userState, String articleId, String articleName, String edition, String doe, String url, String section) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
        bundle.putString(url_key, url);
        bundle.putString(sectionName_key, section);


    }

    public void setBookMark(String userId, String userState, String articleId, String articleName, String edition, String doe, String url, String section) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
        bundle.putString(url_key, url);
        bundle.putString(sectionName_key, section);

    }

    public void setShareArticle(String userId, String userState, String articleId, String articleName, String edition, String doe, String url, String section) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
        bundle.putString(url_key, url);
        bundle.putString(sectionName_key, section);

    }

    public void setPrintArticle(String userId, String userState, String articleId, String articleName, String edition, String doe, String url, String section) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, userId);
        bundle.putString(userState_key, userState);
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, edition);
        bundle.putString(editionDate_key, doe);
        bundle.putString(url_key, url);
        bundle.putString(sectionName_key, section);

    }

}
