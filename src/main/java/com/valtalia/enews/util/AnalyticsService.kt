package com.valtalia.enews.util

import android.app.Activity
import android.content.Intent
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the SDK's analytics calls (screen views, activity lifecycle, custom error events) to the
 * LibServiceHandler plug-ins that ExternalLibServiceHandler.initialize registered. With no plug-in
 * registered the calls go nowhere.
 */
object AnalyticsService {

    private val analyticsHandlers = CopyOnWriteArrayList<LibServiceHandler>()

    /**
     * One slot: a new main-activity service replaces the previous one, and null clears it.
     */
    @Volatile
    private var mainActivityService: LibServiceHandler? = null

    /**
     * No duplicate check, matching ExternalLibServiceHandler: a handler added twice is called
     * twice.
     */
    fun setAnalytics(handler: LibServiceHandler) {
        analyticsHandlers.add(handler)
    }

    fun setMainActivityService(handler: LibServiceHandler?) {
        mainActivityService = handler
    }

    private fun forEachHandler(call: (LibServiceHandler) -> Unit) {
        mainActivityService?.let(call)
        analyticsHandlers.forEach(call)
    }

    fun trackPageView(screenName: String) = forEachHandler { it.trackPageView(screenName) }

    fun activityStart(activity: Activity) = forEachHandler { it.activityStart(activity) }

    fun activityStop(activity: Activity) = forEachHandler { it.activityStop(activity) }

    fun activityDestroy(activity: Activity) = forEachHandler { it.activityDestroy(activity) }

    fun onNewIntent(activity: Activity, intent: Intent?) = forEachHandler { it.onNewIntent(activity, intent) }

    fun onCustomEventFromCCISdk(code: String, message: String, throwable: Throwable?) =
        forEachHandler { it.onCustomEventFromCCISdk(code, message, throwable) }
}
