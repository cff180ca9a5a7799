/*
 * Receives reading events from the reader library and fans each one out to several analytics
 * sinks; an article bookmark click also toggles that article in the user's server-side favourites
 * list. getInstance builds the single instance, stores the Context in the companion and registers
 * the instance with ReadingEventManager, so it must run before any event arrives. trackEvent is
 * the entry point: it turns the event into two key-value maps, pushes them to CleverTap and
 * Firebase Analytics, and then picks further calls by the action label from getActionString. The
 * favourites toggle is a chain of paged GET requests whose callbacks end in deleteFavorite or
 * addFavorite, using the paging fields as each run's starting state.
 */
package com.pelbevan.thehindu.android.app.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.valtalia.enews.events.CCIArticleEvent
import com.valtalia.enews.events.CCIDownloadEvent
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIIssueEvent
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.ReadingEventManager
import com.valtalia.enews.events.api.CCIReadingEventListener
import com.clevertap.android.sdk.CleverTapAPI
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.json.JSONObject

/**
 * Listener for the reader library's events. Its per-instance state is the optional CleverTap
 * client and the favourites paging cursor used only by the bookmark flow.
 */
class ReaderEventsClass : CCIReadingEventListener {

    /**
     * Stays null until setCleverTapInstance is called. While it is null, trackEvent skips
     * CleverTap and events go only to the other sinks.
     */
    private var cleverTapAPI: CleverTapAPI? = null
    /**
     * limit is the page size of favourites paging runs; offset and allIds are their start values.
     */
    private var offset: Int = 0
    /**
     * trackEvent sets limit back to 15 before every favourites lookup, so changing this initial
     * value alone does not change the page size that lookups use.
     */
    private var limit: Int = 15
    /**
     * Each run accumulates its ids in its own array and compares them against the server's
     * count.
     */
    private var allIds: JSONArray = JSONArray()

    /**
     * Holds the process-wide instance and the Context that every method reads through contxt.
     */
    companion object {
        // Volatile makes the instance written inside the synchronized block visible to threads
        // that do the unlocked first check in getInstance.
        @Volatile
        private var instance: ReaderEventsClass? = null

        // Set only when the instance is first created. Later getInstance calls with another
        // Context do not replace it, though the public var can still be assigned from outside.
        @Volatile
        var contxt: Context? = null;

        // Double-checked locking. The outer check avoids taking the lock once the instance exists.
        // The inner check stops two threads that both saw null from creating two instances and
        // registering two listeners.
        fun getInstance(context: Context): ReaderEventsClass {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ReaderEventsClass()
                        contxt = context;
                        // Runs once, inside the lock, so the reading library holds exactly this
                        // one listener. contxt is assigned on the line before because events can
                        // arrive as soon as registration is done.
                        ReadingEventManager.getInstance().registerReadingEventListener(instance)
                    }
                }
            }
            // The !! cannot fail here: both branches leave instance non-null, and no code in this
            // class resets it.
            return instance!!
        }
    }

    /**
     * Sends a DELETE whose JSON body names the user, the article and the publication. The outcome
     * is only logged: there is no retry and no analytics call.
     */
    private fun deleteFavorite(id: String) {
        val jsonFav: JSONObject = JSONObject()
        jsonFav.put("userId", SharedPreferencesUtil.getInstance(contxt).uid)
        jsonFav.put("articleId", id)
        // The pub value is the same lowercased constant used by addFavorite and the GET query, so
        // all three requests address the same list.
        jsonFav.put("pub", "THEP".lowercase())
        // Both the auth header and userId are read from SharedPreferencesUtil at call time. An
        // empty or expired token shows up only as the FAILURE log.
        AndroidNetworking.delete("https://favourites-api.dailynews.example/favourites")
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(contxt).pianoToken)
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(jsonFav)
            .build()
            .getAsJSONObject(
                object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        Log.d("FAV", "SUCCESS")
                    }

                    override fun onError(anError: ANError?) {
                        Log.d("FAV", "FAILURE")
                    }

                })
    }

    /**
     * POSTs the same body as deleteFavorite. Only a successful add is reported, to
     * StandardEventsClass.setMyFavArticle, with the article id and issue name and two empty middle
     * arguments.
     */
    private fun addFavorite(id: String, reportingBundle: HashMap<String, Any?>) {
        val jsonFav: JSONObject = JSONObject()
        jsonFav.put("userId", SharedPreferencesUtil.getInstance(contxt).uid)
        jsonFav.put("articleId", id)
        jsonFav.put("pub", "THEP".lowercase())
        AndroidNetworking.post("https://favourites-api.dailynews.example/favourites")
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(contxt).pianoToken)
            .addHeaders("Content-Type", "application/json")
            .addJSONObjectBody(jsonFav)
            .build()
            .getAsJSONObject(
                object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        Log.d("FAV", "SUCCESS")
                        // toString on a missing map entry or a null value yields the text "null"
                        // rather than null, so the reported id and issue name are never null.
                        StandardEventsClass.getInstance(contxt).setMyFavArticle(
                            reportingBundle["article_internal_id"].toString(),
                            "",
                            "",
                            reportingBundle["issue_name"].toString()
                        )
                    }

                    // On failure the server list is unchanged and no favourite event is reported.
                    override fun onError(anError: ANError?) {
                        Log.d("FAV", "FAILURE")
                    }

                })

    }

    // Loads the user's favourites page by page; once all ids are collected the article is removed if present, otherwise added.
    private fun getFavourite(id: String, reportingBundle: HashMap<String, Any?>) {
        // Starts a run from the fields as trackEvent has just reset them: offset 0 and a fresh
        // empty allIds. Passing them as arguments ties this run to that array.
        getFavourite(id, reportingBundle, offset, allIds)
    }

    /**
     * Each call issues one GET for one page. The callback either finishes the run with a delete or
     * add, or calls this overload again for the next page.
     */
    private fun getFavourite(id: String, reportingBundle: HashMap<String, Any?>, offset: Int, allIds: JSONArray) {
        // The page window comes from this run's offset and the limit field; the response handler
        // advances the offset between requests.
        AndroidNetworking.get(
            "https://favourites-api.dailynews.example/favourites?userId=" + SharedPreferencesUtil.getInstance(
                contxt
            ).uid + "&pub=" + "THEP".lowercase() + "&offset=" + offset + "&limit=" + limit
        )
            .addHeaders("x-client-auth", SharedPreferencesUtil.getInstance(contxt).pianoToken).build()
            .getAsJSONObject(
                object : JSONObjectRequestListener {

                    // Nothing happens unless the envelope has code 0 and status true. For any
                    // other response neither add nor delete runs, and the run simply stops.
                    override fun onResponse(response: JSONObject?) {
                        // The == checks use equals on the parsed values, so code must be the
                        // integer 0 and status the boolean true for the response to be accepted.
                        if (response!!.length() > 0 && response.has("code") && response["code"] == 0 && (response["status"] == true)) {
                            // An empty data array, on the first page or on any later page, ends
                            // the run with addFavorite.
                            if ((response["data"] as JSONArray).length() > 0) {
                                for (k in 0 until (response["data"] as JSONArray).length())
                                    // Appends this page's ids to the run's shared allIds, so later
                                    // pages add to the same array.
                                    allIds.put((response["data"] as JSONArray).get(k))
                                // count is the server's total. The run stops when the collected
                                // length reaches it. Example: count 32 and limit 15 give pages at
                                // offsets 0, 15 and 30 holding 15, 15 and 2 ids; after the third
                                // page allIds holds 32 and the scan runs. Without a count key,
                                // requests continue until an empty page triggers addFavorite.
                                if ((response.has("count")) && (response["count"] == allIds.length())) {
                                    for (k in 0 until allIds.length()) {
                                        // getString returns each element as text, so the
                                        // comparison with id is made on strings.
                                        if (allIds.getString(k) == id) {
                                            deleteFavorite(id)
                                            // Returning here skips addFavorite below, which makes
                                            // a bookmark click act as a toggle: an article already
                                            // present is removed.
                                            return
                                        }
                                    }
                                    // Reached only after every collected id has been scanned
                                    // without a match.
                                    addFavorite(id, reportingBundle)
                                } else {
                                    // Requests the next window with the same allIds. limit is read
                                    // from the field again when the request is built.
                                    getFavourite(id, reportingBundle, offset + limit, allIds)
                                }
                            } else {
                                addFavorite(id, reportingBundle)
                            }
                        }

                    }

                    // An error on any page ends the run with addFavorite, so a list that cannot be
                    // read is treated as not containing the article.
                    override fun onError(anError: ANError?) {
                        addFavorite(id, reportingBundle)
                    }

                })
    }

    /**
     * Builds the label strings and both maps, pushes to CleverTap and Firebase, and then runs the
     * branch whose label matches. The labels are distinct, so at most one of the if blocks below
     * runs for each event.
     */
    override fun trackEvent(eventModel: CCIEventModel) {
        // The context label is only stored in the maps; it plays no part in choosing a branch.
        val notificationPayloadContext = getContextString(eventModel.context())
        val notificationPayloadEvent = getActionString(eventModel.action())
        // reportingBundle keeps the raw, nullable values for CleverTap and the app's event
        // classes. The Firebase map holds strings because its entries go into a Bundle with
        // putString.
        val reportingBundle = eventModelToBundle(eventModel)
        val reportingBundleFirebase = eventModelToBundleFirebase(eventModel)

        reportingBundle["context"] = notificationPayloadContext.toString()
        reportingBundle["action"] = notificationPayloadEvent.toString()

        reportingBundleFirebase["context"] = notificationPayloadContext.toString()
        reportingBundleFirebase["action"] = notificationPayloadEvent.toString()

        // CleverTap receives the human-readable label as the event name and the raw-value map as
        // properties.
        if (cleverTapAPI != null)
            cleverTapAPI?.pushEvent(notificationPayloadEvent, reportingBundle)

        val bundle = Bundle()

        // Copies every entry, including the context and action keys added above, as a string
        // extra.
        for ((key, value) in reportingBundleFirebase) {
            bundle.putString(key, value)
        }
        // The event name is the label with spaces replaced and lowercased, e.g. "Article bookmark
        // click" becomes "article_bookmark_click". The contxt!! call depends on getInstance having
        // stored a context.
        FirebaseAnalytics.getInstance(contxt!!)
            .logEvent(
                notificationPayloadEvent.replace(" ", "_").lowercase(),
                bundle
            )

        // Branches compare against the exact strings from getActionString, so renaming a label
        // there silently turns off the matching branch here.
        if (notificationPayloadEvent == "Article bookmark click") {
            // offset, limit and allIds are reset before a new lookup starts, which takes them as
            // its own start values: a later lookup gets a new allIds and leaves this one's alone.
            offset = 0
            limit = 15
            allIds = JSONArray()
            // The lookup is asynchronous and returns at once. The EventClass and
            // StandardEventsClass calls below run before the server toggle finishes, and they run
            // whether the article ends up added or removed.
            getFavourite(
                reportingBundle["article_internal_id"].toString(),
                reportingBundle
            )

            // User id and user state come from preferences; the article fields come from the
            // bundle, where a missing key becomes the string "null".
            EventClass.getInstance(contxt).setBookMark(
                SharedPreferencesUtil.getInstance(contxt).uid,
                SharedPreferencesUtil.getInstance(contxt).userState,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle.get("article_internalName").toString(),
                reportingBundle.get("publication_name").toString(),
                reportingBundle.get("issue_name").toString(),
                reportingBundle.get("article_online_url").toString(),
                reportingBundle.get("page_section_name").toString()
            )

            // issue_name and article_internal_id are each passed twice, and a fixed "Android"
            // string is passed in place of the bundle's platform entry. The three empty strings
            // fill positions that have no source here.
            StandardEventsClass.getInstance(contxt).setBookmark(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle.get("article_byline").toString(),
                reportingBundle.get("article_headline").toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                "",
                reportingBundle["issue_name"].toString()
            )
        }

        // Uses the same argument layout for both event classes as the bookmark branch, without a
        // favourites lookup.
        if (notificationPayloadEvent == "Article read audio click") {
            EventClass.getInstance(contxt).setReadAloud(
                SharedPreferencesUtil.getInstance(contxt).uid,
                SharedPreferencesUtil.getInstance(contxt).userState,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle.get("article_internalName").toString(),
                reportingBundle.get("publication_name").toString(),
                reportingBundle.get("issue_name").toString(),
                reportingBundle.get("article_online_url").toString(),
                reportingBundle.get("page_section_name").toString()
            )

            StandardEventsClass.getInstance(contxt).setReadAloud(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle.get("article_byline").toString(),
                reportingBundle.get("article_headline").toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                "",
                reportingBundle["issue_name"].toString()
            )
        }

        // The StandardEventsClass call takes no byline or headline. For event models other than
        // CCIArticleEvent the bundle has no article_internal_id, so the string "null" is passed
        // for it.
        if (notificationPayloadEvent == "Page view") {
            StandardEventsClass.getInstance(contxt).setPageView(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                reportingBundle["issue_name"].toString()
            )
            // AmplitudeEventsClass is obtained with Application.getInstance() rather than contxt.
            // Its path is built from publication_name and page_layout_desk, and string templates
            // render missing values as "null". The last argument is the stored lts value converted
            // with toInt().
            AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView(
                "https://reader.dailynews.example/${reportingBundle["publication_name"]}/${reportingBundle["page_layout_desk"]}",
                "${reportingBundle["publication_name"]}/${reportingBundle["page_layout_desk"]}",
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
                SharedPreferencesUtil.getInstance(contxt).lts.toInt()
            )
        }

        // An article view goes to three sinks and also advances the stored read count and asks
        // ReviewUtility for an in-app review.
        if (notificationPayloadEvent == "Article article view") {
            EventClass.getInstance(contxt).setPageView(
                SharedPreferencesUtil.getInstance(contxt).uid,
                SharedPreferencesUtil.getInstance(contxt).userState,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle.get("article_internalName").toString(),
                reportingBundle["publication_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["article_online_url"].toString(),
                reportingBundle["page_section_name"].toString()
            )

            // Same call as the page-view branch, except the path gains the article id as a
            // segment, the flag is true, and the id, headline and issue name are filled in.
            AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView(
                "https://reader.dailynews.example/${reportingBundle["publication_name"]}/${reportingBundle["page_layout_desk"]}/${reportingBundle["article_internal_id"]}",
                "${reportingBundle["publication_name"]}/${reportingBundle["page_layout_desk"]}/${reportingBundle["article_internal_id"]}",
                true,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_headline"].toString(),
                "",
                "",
                "",
                0,
                reportingBundle["issue_name"].toString(),
                "",
                "",
                "",
                "",
                "",
                false,
                "",
                SharedPreferencesUtil.getInstance(contxt).lts.toInt()
            )

            StandardEventsClass.getInstance(contxt).setPageArticleView(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                reportingBundle["issue_name"].toString()
            )

            // The try keeps an exception from the counter update or the review request from
            // leaving trackEvent; it is recorded to Crashlytics instead.
            try {
                val prefs = SharedPreferencesUtil.getInstance(contxt)
                // Increments on every article view event, including repeat views of the same
                // article.
                prefs.articleReadCount = prefs.articleReadCount + 1

                // The empty lambda ignores the review completion.
                ReviewUtility.getInstance().triggerInAppReview(contxt!!) {
                }
            } catch (exp: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exp)
            }
        }

        // Share complete is reported only to EventClass, while share click below is reported only
        // to StandardEventsClass. The two share signals reach different sinks.
        if (notificationPayloadEvent == "Article share complete") {
            EventClass.getInstance(contxt).setShareArticle(
                SharedPreferencesUtil.getInstance(contxt).uid,
                SharedPreferencesUtil.getInstance(contxt).userState,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle.get("article_internalName").toString(),
                reportingBundle["publication_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["article_online_url"].toString(),
                reportingBundle["page_section_name"].toString()
            )
        }

        if (notificationPayloadEvent == "Article share click") {
            // Same layout as the bookmark call, with article_online_url added as a trailing
            // argument.
            StandardEventsClass.getInstance(contxt).setShareArticle(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle["article_byline"].toString(),
                reportingBundle["article_headline"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                "",
                reportingBundle["issue_name"].toString(),
                reportingBundle["article_online_url"].toString()
            )
        }

        // Print is reported to both event classes with the same argument sets used for sharing.
        if (notificationPayloadEvent == "Article print button click") {
            EventClass.getInstance(contxt).setPrintArticle(
                SharedPreferencesUtil.getInstance(contxt).uid,
                SharedPreferencesUtil.getInstance(contxt).userState,
                reportingBundle["article_internal_id"].toString(),
                reportingBundle.get("article_internalName").toString(),
                reportingBundle["publication_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["article_online_url"].toString(),
                reportingBundle["page_section_name"].toString()
            )

            StandardEventsClass.getInstance(contxt).setPrintArticle(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle["article_byline"].toString(),
                reportingBundle["article_headline"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                "",
                reportingBundle["issue_name"].toString(),
                reportingBundle["article_online_url"].toString()
            )
        }
        // Text size changes are reported only to StandardEventsClass.
        if (notificationPayloadEvent == "Text size change") {
            StandardEventsClass.getInstance(contxt).setArticleTextSizeChange(
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_name"].toString(),
                reportingBundle["issue_zone"].toString(),
                reportingBundle["label"].toString(),
                reportingBundle["orientation"].toString(),
                "Android",
                reportingBundle["article_byline"].toString(),
                reportingBundle["article_headline"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["article_internal_id"].toString(),
                reportingBundle["page_internal_name"].toString(),
                reportingBundle["page_layout_desk"].toString(),
                reportingBundle["page_number"].toString(),
                reportingBundle["page_section_name"].toString(),
                "",
                "",
                "",
                reportingBundle["issue_name"].toString()
            )
        }
    }

    /**
     * The returned label is used three ways: as the CleverTap event name, as the source of the
     * Firebase event name, and as the dispatch key in trackEvent. Every unlisted action maps to
     * "Embed kit event", so all such actions share one event name.
     */
    private fun getActionString(action: CCIEventActionEnum): String {
        return when (action) {
            CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView -> "Page view"
            CCIEventActionEnum.CCIEventActionPortalIssueDownloadRequest -> "Issue download request"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick -> "Article bookmark click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleReadOutLoudButtonClick -> "Article read audio click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareButtonClick -> "Article share click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareComplete -> "Article share complete"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareCancel -> "Article share cancel"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesScrubberButtonClick -> "Scrubber button click"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick -> "Fullscreen mode on button click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleOpenFullscreenMediaGallery -> "Article fullscreen media gallery"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick -> "Fullscreen mode off button click"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesInterstitialPageView -> "Interstitial page view"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesClickableAd -> "Ad click on page"
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapOut -> "Zoom out double click"
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapIn -> "Zoom in double click"
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchOut -> "Zoom out touch pinch"
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchIn -> "Zoom in touch pinch"
            CCIEventActionEnum.CCIEventActionEmbedKitPagesCropButtonClick -> "Crop button click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticlePrintButtonClick -> "Article print button click"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleListCellClick -> "Article list cell click"
            CCIEventActionEnum.CCIEventActionEmbedKitGroupNavigation -> "Group navigation"
            // trackEvent matches this exact text, duplicated word included.
            CCIEventActionEnum.CCIEventActionEmbedKitArticleView -> "Article article view"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleListDragView -> "Article list drag view"
            CCIEventActionEnum.CCIEventActionEmbedKitArticleTextSizeChange -> "Text size change"
            CCIEventActionEnum.CCIEventActionEmbedKitCropAspectRatioButtonClick -> "Crop aspect ratio button click"
            CCIEventActionEnum.CCIEventActionEmbedKitCropCancelButtonClick -> "Crop cancel button click"
            CCIEventActionEnum.CCIEventActionEmbedKitCropBackButtonClick -> "Crop back button click"
            CCIEventActionEnum.CCIEventActionEmbedKitCropResetButtonClick -> "Crop reset button click"
            else -> "Embed kit event"
        }
    }

    /**
     * The parameter is nullable; a null context matches no enum branch and falls to else.
     */
    private fun getContextString(context: CCIEventContextEnum?): String {
        return when (context) {
            CCIEventContextEnum.CCIEventContextAppKitPortalView -> "Portal view"
            CCIEventContextEnum.CCIEventContextEmbedKitPageView -> "Page view"
            CCIEventContextEnum.CCIEventContextEmbedKitArticleView -> "Article view"
            CCIEventContextEnum.CCIEventContextEmbedKitScrubberView -> "Scrubber view"
            CCIEventContextEnum.CCIEventContextEmbedKitArticleListView -> "Article list view"
            CCIEventContextEnum.CCIEventContextEmbedKitCropView -> "Crop view"
            CCIEventContextEnum.CCIEventContextEmbedKitIssueOverviewView -> "Issue overview"
            CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView -> "Download collection view"
            CCIEventContextEnum.CCIEventContextBookmarkSaveView -> "Bookmark save view"
            CCIEventContextEnum.CCIEventContextBookmarkCollectionView -> "Bookmark collection view"
            CCIEventContextEnum.CCIEventContextBackgroundAction -> "Background action view"
            CCIEventContextEnum.CCIEventContextArchiveSearchView -> "Archive search view"
            CCIEventContextEnum.CCIEventContextEmbedKitReaderView -> "Reader view"
            else -> "Embed kit context"
        }
    }

    /**
     * Fills four common keys for every model, then adds keys by subtype. The is-checks run in
     * order, so a model matching more than one type gets only the first matching set. Values keep
     * their own types and may be null.
     */
    private fun eventModelToBundle(eventModel: CCIEventModel): HashMap<String, Any?> {
        val bundle: HashMap<String, Any?> = HashMap()
        bundle["label"] = eventModel.label()
        // value is stored raw here, while the Firebase map stores its string form.
        bundle["value"] = eventModel.value()
        bundle["orientation"] = eventModel.environmentInformation().mOrientation
        bundle["platform"] = eventModel.environmentInformation().mPlatform
        // Article events are the only ones that get article_* keys, which the bookmark,
        // read-aloud, share and print branches read.
        if (eventModel is CCIArticleEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
            bundle["article_internal_id"] = eventModel.articleId()
            bundle["article_headline"] = eventModel.articleTitle()
            bundle["article_byline"] = eventModel.articleByLine()
            bundle["article_internalName"] = eventModel.name()
            bundle["article_online_url"] = eventModel.onlineURL()
        } else if (eventModel is CCIDownloadEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
        } else if (eventModel is CCIPageEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["publication_ID"] = eventModel.eventPublicationInformation().mPublicationId
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_internal_id"] = eventModel.eventPageInformation().mPageId
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
        } else if (eventModel is CCIIssueEvent) {
            bundle["publication_name"] = eventModel.eventIssueInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventIssueInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventIssueInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventIssueInformation().mZoneCont
        }
        // A model of any other type returns only the four common keys; trackEvent then adds
        // context and action.
        return bundle
    }

    /**
     * Mirrors eventModelToBundle but has no platform key and declares String values, because every
     * entry is later copied into the Firebase Bundle with putString.
     */
    private fun eventModelToBundleFirebase(eventModel: CCIEventModel): HashMap<String, String> {
        val bundle: HashMap<String, String> = HashMap()
        bundle["label"] = eventModel.label()
        // toString gives a non-null string even when value is null ("null").
        bundle["value"] = eventModel.value().toString()
        bundle["orientation"] = eventModel.environmentInformation().mOrientation
        if (eventModel is CCIArticleEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
            bundle["article_internal_id"] = eventModel.articleId()
            bundle["article_headline"] = eventModel.articleTitle()
            bundle["article_byline"] = eventModel.articleByLine()
            bundle["article_internalName"] = eventModel.name()
            bundle["article_online_url"] = eventModel.onlineURL()
        } else if (eventModel is CCIDownloadEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
        } else if (eventModel is CCIPageEvent) {
            bundle["publication_name"] = eventModel.eventPublicationInformation().mPublicationName
            bundle["publication_ID"] = eventModel.eventPublicationInformation().mPublicationId
            bundle["issue_pub_date"] = eventModel.eventPublicationInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventPublicationInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventPublicationInformation().mZoneCont
            bundle["page_internal_id"] = eventModel.eventPageInformation().mPageId
            bundle["page_number"] = eventModel.eventPageInformation().mPage
            bundle["page_section_name"] = eventModel.eventPageInformation().mSection
            bundle["page_layout_desk"] = eventModel.eventPageInformation().mLayoutDesk
            bundle["page_internal_name"] = eventModel.eventPageInformation().mName
        } else if (eventModel is CCIIssueEvent) {
            bundle["publication_name"] = eventModel.eventIssueInformation().mPublicationName
            bundle["issue_pub_date"] = eventModel.eventIssueInformation().mPublicationDate
            bundle["issue_name"] = eventModel.eventIssueInformation().mIssueName
            bundle["issue_zone"] = eventModel.eventIssueInformation().mZoneCont
        }
        return bundle
    }

    /**
     * Can be called at any time; passing null turns CleverTap pushes off. Events tracked before
     * the call are not replayed.
     */
    fun setCleverTapInstance(instance: CleverTapAPI?) {
        cleverTapAPI = instance
    }
}
