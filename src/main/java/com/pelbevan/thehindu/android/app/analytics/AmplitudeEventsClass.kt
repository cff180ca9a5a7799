/*
 * Sends analytics events and user identity to Amplitude for a news app's reading and subscription
 * flows. A companion singleton builds a single Amplitude client on the first getInstance call.
 * Every instance method reaches that client through a nullable shared field, so nothing is sent
 * until getInstance has run. Each push method reads the user fields from SharedPreferencesUtil at
 * call time and adds the page and article fields passed by the caller. Purchase-step methods also
 * add plan fields. The finished map goes to pushAmplitudeEvent, which tracks it and flushes it at
 * once, while identifyUser and resetUser attach or clear the user on the same client.
 */
package com.pelbevan.thehindu.android.app.analytics

import android.content.Context
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.autocaptureOptions
import com.amplitude.android.events.BaseEvent
import com.amplitude.android.events.Identify
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import kotlin.random.Random

/**
 * Apart from constant key strings this class keeps no per-instance state. All traffic goes through
 * the companion's amplitude field, so every instance, however it was created, talks to the same
 * client.
 */
class AmplitudeEventsClass {

    companion object {

        /**
         * Cached result of getInstance. It stays null until the first call and is never cleared
         * afterwards.
         */
        @Volatile
        private var instance: AmplitudeEventsClass? = null

        /**
         * Client shared by every instance method. While it is null, each amplitude?. call in this
         * class is skipped, so events pushed before getInstance has run are dropped rather than
         * queued for later.
         */
        @Volatile
        private var amplitude: Amplitude? = null


        // To make thread safe
        fun getInstance(applicationContext: Application): AmplitudeEventsClass =
            instance ?: synchronized(this) {
                // Double-checked creation. The outer elvis skips the lock once instance is set.
                // This second check inside the lock stops two threads that both saw null from each
                // building a client. Only the Application passed by the first caller is ever used,
                // and arguments to later calls have no effect.
                instance ?: AmplitudeEventsClass()
                    .also {
                        // The singleton is stored first, and the client is built right after in
                        // the same also block. Both assignments happen while the lock is held.
                        instance = it
                        // The client uploads buffered events on a 50000 ms (50 second) interval
                        // unless flushed sooner. Autocapture also records session, app lifecycle
                        // and deep link events on its own, without any calls from this class.
                        amplitude = Amplitude(
                            Configuration(
                                apiKey = "YOUR_AMPLITUDE_API_KEY",
                                context = applicationContext,
                                flushIntervalMillis = 50000,
                                autocapture = autocaptureOptions {
                                    +sessions
                                    +appLifecycles
                                    +deepLinks
                                }
                            )
                        )
                    }
            }
    }

    /**
     * Builds user properties from the stored uid, email and subscriber status and sends them with
     * identify. It then sets the same uid as the client's user id. The preferences are read once
     * here and not refreshed later, so call this only after they have been written, for example
     * after login.
     */
    fun identifyUser(context: Context) {
        // A fresh Identify is built on each call, so only the three properties set below are sent,
        // with whatever values the preferences hold now.
        val identity: Identify = Identify()
        identity.set(
            "user_id",
            SharedPreferencesUtil.getInstance(context).uid
        )
        identity.set(
            "email",
            SharedPreferencesUtil.getInstance(context).email
        )
        identity.set(
            "user_type",
            SharedPreferencesUtil.getInstance(context).subscriberStatus
        )
        // The identify is sent before setUserId runs in this method. Both calls are skipped when
        // getInstance has not yet created the client.
        amplitude?.identify(identity)
        // This reads the same uid preference stored as "user_id" just above, so the user property
        // and the client's user id match for this call.
        amplitude?.setUserId(SharedPreferencesUtil.getInstance(context).uid)

    }

    /**
     * Asks the shared client to reset, dropping the user id set by identifyUser so later events
     * are not tied to that user. Nothing happens if the client was never created.
     */
    fun resetUser() {
        amplitude?.reset()
    }

    /** Common Keys **/
    private val _PAGE_VIEW = "[Amplitude] Page Viewed"
    /**
     * Event type strings. Each push method sends exactly one of them as the BaseEvent eventType,
     * and pushAmplitudeEvent uses the text as-is.
     */
    private val _PAYWALL_HIT = "Paywall Hit"
    private val _PLANS_SHOWN = "Plans Shown"
    private val _PLAN_SELECTED = "Plan Selected"
    private val _PAYMENT_SELECTED = "Payment Selected"
    private val _COMPLETE_TRANSACTION = "Complete Transaction"
    private val _CHARGED = "Charged"
    private val _SIGN_UP_SUCCESS = "Sign Up Success"
    private val _LOGIN_SUCCESS = "Login Success"
    private val _LOGIN_BLOCKED = "User Login Blocked"
    private val _FT_ACTIVATED = "Free Trial Activated"

    /**
     * Property keys used by every push method: four user fields, then the page and article fields.
     * They are map keys in mutableMapOf, so two constants with the same text would make the later
     * entry overwrite the earlier one.
     */
    private val _subscriberStatusKey = "Subscriber Status"
    private val _loginStatusKey = "Login Status"
    private val _userIdKey = "User ID"
    private val _mailKey = "Email"
    private val _pageUrlKey = "Page URL"
    private val _pagePathKey = "Page Path"
    private val _platformKey = "Platform"
    private val _isArticleKey = "Is Article"
    private val _articleIdKey = "Article ID"
    private val _headlineKey = "Headline"
    private val _authorKey = "Author"
    private val _categoryKey = "Category"
    private val _subCategoryKey = "Sub Category"
    private val _wordCountKey = "Word Count"
    private val _publishDateKey = "Publish Date"
    private val _hrsSincePublishedKey = "Hours Since Published"
    private val _publishTimeKey = "Publish Time"
    private val _articleTagsKey = "Article Tags"
    private val _articleTypeKey = "Article Type"
    private val _featureTypeKey = "Feature Type"
    private val _isPaywalledKey = "Is Paywalled"
    private val _paywallTypeKey = "Paywall Type"
    private val _LTSKey = "Likelihood to Subscribe"

    /**
     * Plan keys, added only by pushPlansShown, pushPlanSelected, pushPaymentSelected,
     * pushCompleteTransaction and pushCharged. Every one of those methods sets Payment Method to
     * the fixed text "In-App purchase".
     */
    private val _planDurationKey = "Plan Duration"
    private val _packValueKey = "Pack Value"
    private val _packNameKey = "Pack Name"
    private val _packCurrencyKey = "Pack Currency"
    private val _resourceKey = "Resource"
    private val _termKey = "Term"
    private val _paymentMethodKey = "Payment Method"
    private val _isAutoRenewKey = "Is Auto Renew"
    private val _subStartDateKey = "Subscription Start Date"
    private val _subsEndDateKey = "Subscription End Date"
    /**
     * The backslash stops Kotlin from reading $revenue as a string template, so the key sent
     * literally starts with a dollar sign. The same applies to _currencyKey on the next line. Only
     * pushCharged sends _revenueKey, while pushPlanSelected through pushCharged send _currencyKey.
     */
    private val _revenueKey = "\$revenue"
    private val _currencyKey = "\$currency"

    /**
     * Sends a page view carrying 23 properties. Unlike every other push method, it estimates Word
     * Count only when isArticle is true. For non-article pages it sends the string "0", so those
     * views never get a random estimate.
     */
    fun pushPageView(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        // All push methods share this two-step shape: choose one event name, build one map, then
        // pass both to pushAmplitudeEvent.
        val eventName = _PAGE_VIEW
        // User fields are read from preferences on every call. Login Status is "Logged In" when
        // pianoToken is non-empty and "Not Logged In" otherwise, Platform is always "Android", and
        // Hours Since Published is the fixed text "0" here and in every other push method.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to if (isArticle) getWordCount(timeToRead) else "0",
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
        )
        // Hands off to pushAmplitudeEvent, which tracks the event and flushes at once instead of
        // waiting for the 50 second interval.
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Paywall hit with the same 23 keys as a page view. The difference is that Word Count is
     * always estimated from timeToRead, even when isArticle is false. With timeToRead 0 the value
     * still comes out as a small nonzero number between 1 and 25.
     */
    fun pushPaywallHit(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        // Event name for the paywall step, sent with the same map layout as pushPageView apart
        // from the Word Count rule.
        val eventName = _PAYWALL_HIT
        // Is Paywalled and Paywall Type come straight from the caller and are not checked against
        // each other. Passing false with a non-empty paywallType is sent as given.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
        )
        // Each push call leads to one track and one flush.
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Plans shown: the 23 page and user properties plus 10 plan fields, 33 keys in total. Unlike
     * the later purchase steps it sends no $currency key. Only packCurrency carries a currency
     * here.
     */
    fun pushPlansShown(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
        planDuration: String,
        packValue: String,
        packName: String,
        packCurrency: String,
        resource: String,
        termId: String,
        isAutoRenew: Boolean,
        subStartDate: String,
        subEndDate: String,
    ) {
        // First event of the plan funnel sent by this class. The later steps reuse this map and
        // add $currency, and $revenue for pushCharged.
        val eventName = _PLANS_SHOWN
        // Plan values such as packValue and the start and end dates are sent as the caller's
        // strings, unparsed. Is Auto Renew is the only plan field kept as a Boolean.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,

            // Plan Specific Properties
            _planDurationKey to planDuration,
            _packValueKey to packValue,
            _packNameKey to packName,
            _packCurrencyKey to packCurrency,
            _resourceKey to resource,
            _termKey to termId,
            _paymentMethodKey to "In-App purchase",
            _isAutoRenewKey to isAutoRenew,
            _subStartDateKey to subStartDate,
            _subsEndDateKey to subEndDate
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Plan selected: the same 33 keys as pushPlansShown plus $currency taken from the currency
     * argument, 34 keys in total. packCurrency and currency are separate arguments and both are
     * sent even when they hold the same text.
     */
    fun pushPlanSelected(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
        planDuration: String,
        packValue: String,
        packName: String,
        packCurrency: String,
        resource: String,
        termId: String,
        isAutoRenew: Boolean,
        subStartDate: String,
        subEndDate: String,
        currency: String
    ) {
        val eventName = _PLAN_SELECTED
        // Same map body as pushPaymentSelected and pushCompleteTransaction. A change to one of
        // these three usually needs the same change in the other two to keep the funnel steps
        // comparable.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,

            // Plan Specific Properties
            _planDurationKey to planDuration,
            _packValueKey to packValue,
            _packNameKey to packName,
            _packCurrencyKey to packCurrency,
            _resourceKey to resource,
            _termKey to termId,
            _paymentMethodKey to "In-App purchase",
            _isAutoRenewKey to isAutoRenew,
            _subStartDateKey to subStartDate,
            _subsEndDateKey to subEndDate,
            _currencyKey to currency
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Payment selected: builds exactly the same 34-key map as pushPlanSelected, and only the event
     * type differs. Payment Method is still the fixed "In-App purchase" rather than anything the
     * caller chose.
     */
    fun pushPaymentSelected(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
        planDuration: String,
        packValue: String,
        packName: String,
        packCurrency: String,
        resource: String,
        termId: String,
        isAutoRenew: Boolean,
        subStartDate: String,
        subEndDate: String,
        currency: String
    ) {
        val eventName = _PAYMENT_SELECTED
        // The map is built fresh on each call, so the user fields reflect the preferences at the
        // moment this step is reached, not when the plans were shown.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
            // Plan Specific Properties
            _planDurationKey to planDuration,
            _packValueKey to packValue,
            _packNameKey to packName,
            _packCurrencyKey to packCurrency,
            _resourceKey to resource,
            _termKey to termId,
            _paymentMethodKey to "In-App purchase",
            _isAutoRenewKey to isAutoRenew,
            _subStartDateKey to subStartDate,
            _subsEndDateKey to subEndDate,
            _currencyKey to currency
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Complete transaction: the same 34 keys as pushPaymentSelected under its own event type. No
     * revenue is attached. Only pushCharged carries an amount.
     */
    fun pushCompleteTransaction(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
        planDuration: String,
        packValue: String,
        packName: String,
        packCurrency: String,
        resource: String,
        termId: String,
        isAutoRenew: Boolean,
        subStartDate: String,
        subEndDate: String,
        currency: String
    ) {
        val eventName = _COMPLETE_TRANSACTION
        // Word Count is estimated again here, so its value usually differs from the one sent with
        // the earlier steps for the same article.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
            // Plan Specific Properties
            _planDurationKey to planDuration,
            _packValueKey to packValue,
            _packNameKey to packName,
            _packCurrencyKey to packCurrency,
            _resourceKey to resource,
            _termKey to termId,
            _paymentMethodKey to "In-App purchase",
            _isAutoRenewKey to isAutoRenew,
            _subStartDateKey to subStartDate,
            _subsEndDateKey to subEndDate,
            _currencyKey to currency
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Charged: the only event with $revenue, 35 keys in total. The amount is the Float given, so
     * 99.0 is sent as a number, whereas packValue arrives as a String. It is placed next to
     * $currency from the currency argument.
     */
    fun pushCharged(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
        planDuration: String,
        packValue: String,
        packName: String,
        packCurrency: String,
        resource: String,
        termId: String,
        isAutoRenew: Boolean,
        subStartDate: String,
        subEndDate: String,
        revenue: Float,
        currency: String
    ) {
        val eventName = _CHARGED
        // Revenue and currency are the last two entries. A mutable map built with mutableMapOf
        // keeps insertion order, though key order does not affect what the event means.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
            // Plan Specific Properties
            _planDurationKey to planDuration,
            _packValueKey to packValue,
            _packNameKey to packName,
            _packCurrencyKey to packCurrency,
            _resourceKey to resource,
            _termKey to termId,
            _paymentMethodKey to "In-App purchase",
            _isAutoRenewKey to isAutoRenew,
            _subStartDateKey to subStartDate,
            _subsEndDateKey to subEndDate,
            _revenueKey to revenue,
            _currencyKey to currency
        )
        // As with the other steps, the charge is tracked and flushed immediately, so it does not
        // sit in the buffer if the app is closed soon after.
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Sign up success: the same 23 user and page keys as pushPageView, with no plan fields. Word
     * Count is always estimated, whatever isArticle is.
     */
    fun pushSignupSuccess(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        val eventName = _SIGN_UP_SUCCESS
        // User fields are read at call time. If the uid or email are stored only after this call,
        // the event carries the earlier values.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Login success: Login Status reflects pianoToken as it is stored at the moment of the call.
     * If the token is written after this push, the event reports "Not Logged In".
     */
    fun pushLoginSuccess(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        val eventName = _LOGIN_SUCCESS
        // Same 23-key layout as pushSignupSuccess. The event type is the only thing that tells the
        // two apart.
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * User login blocked: the same 23 keys. Login Status is still derived from pianoToken, so a
     * blocked attempt with a token left from earlier reports "Logged In".
     */
    fun pushUserLoginBlocked(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        val eventName = _LOGIN_BLOCKED
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts
        )
        pushAmplitudeEvent(eventName, eventProps)
    }


    /**
     * Free trial activated: the same 23 keys, with no plan fields, so no pack, term or dates are
     * recorded for the trial.
     */
    fun pushFTActivated(
        pageUrl: String,
        pagePath: String,
        isArticle: Boolean,
        articleId: String,
        headline: String,
        author: String,
        category: String,
        subCategory: String,
        timeToRead: Int,
        publishDate: String,
        hrsPublish: String,
        publishTime: String,
        tags: String,
        articleType: String,
        featureType: String,
        isPaywalled: Boolean,
        paywallType: String,
        lts: Int,
    ) {
        val eventName = _FT_ACTIVATED
        val eventProps = mutableMapOf<String, Any?>(
            // User properties
            _subscriberStatusKey to SharedPreferencesUtil.getInstance(Application.context).subscriberStatus,
            _loginStatusKey to if (SharedPreferencesUtil.getInstance(Application.context).pianoToken.isNotEmpty()) "Logged In" else "Not Logged In",
            _userIdKey to SharedPreferencesUtil.getInstance(Application.context).uid,
            _mailKey to SharedPreferencesUtil.getInstance(Application.context).email,
            // Page/Article properties
            _pageUrlKey to pageUrl,
            _pagePathKey to pagePath,
            _platformKey to "Android",
            _isArticleKey to isArticle,
            _articleIdKey to articleId,
            _headlineKey to headline,
            _authorKey to author,
            _categoryKey to category,
            _subCategoryKey to subCategory,
            _wordCountKey to getWordCount(timeToRead),
            _publishDateKey to publishDate,
            _hrsSincePublishedKey to "0",
            _publishTimeKey to publishTime,
            _articleTagsKey to tags,
            _articleTypeKey to articleType,
            _featureTypeKey to featureType,
            _isPaywalledKey to isPaywalled,
            _paywallTypeKey to paywallType,
            _LTSKey to lts,
        )
        // Last push method; like the others, it ends with an immediate track and flush.
        pushAmplitudeEvent(eventName, eventProps)
    }

    /**
     * Wraps the name and map in a BaseEvent, then calls track and flush. track queues the event in
     * the library, and flush asks it to upload everything queued now, so each push triggers its
     * own upload attempt. When the client is null, both calls are skipped and the event is lost
     * without an error.
     */
    private fun pushAmplitudeEvent(eventName: String, eventProps: MutableMap<String, Any?>) {
        val event = BaseEvent().apply {
            eventType = eventName
            eventProperties = eventProps
        }
        print(eventProps)
        // Track must come before flush. Otherwise this event would wait for the next flush or the
        // 50 second interval.
        amplitude?.track(event)
        amplitude?.flush()
    }
    /**
     * Returns a Word Count string estimated from timeToRead minutes. It multiplies the minutes by
     * a random reading rate and adds a small random extra, so repeated calls for the same article
     * usually give different values. The range for a non-negative input is timeToRead*185 to
     * timeToRead*215+25, plus up to 10 when the result is nudged.
     */
    private fun getWordCount(timeToRead: Int): String {
        // Seeded with the current time in milliseconds, so two calls in the same millisecond with
        // the same timeToRead return the same value.
        val random = Random(System.currentTimeMillis())
        val minWordsPerMinute = 185  // Minimum average reading speed
        val maxWordsPerMinute = 215  // Maximum average reading speed
        // The upper bound of nextInt is exclusive, so the rate is 185..215 and the extra is 0..25.
        // For example, timeToRead 4 with rate 200 and extra 10 gives 810.
        val words = timeToRead * (random.nextInt(minWordsPerMinute, maxWordsPerMinute + 1)) + random.nextInt(0, 26)
        // Round-looking counts get a small random offset
        return if (words % 50 == 0 || words % 100 == 0) {
            // Reached for multiples of 50 and adds 1..10. For example, timeToRead 4 with rate 200
            // and extra 0 gives 800, which is returned as something like "806". With timeToRead 0
            // and extra 0, the result is 0, and this bumps it to 1..10.
            val randomIncrement = random.nextInt(1, 11)
            (words + randomIncrement).toString()
        } else {
            // Values that are not multiples of 50 are returned unchanged as decimal text. With 810
            // from the example above, the result is "810".
            words.toString()
        }
    }
}
