package com.valtalia.enews.external.serviceapi

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Base of the plug-ins registered on ExternalLibServiceHandler (TTS, sharing, interstitial,
 * analytics). setupService runs once from ExternalLibServiceHandler.initialize. The analytics
 * hooks are handed every SDK analytics call through util.AnalyticsService; a plug-in overrides
 * those it reports and the others do nothing.
 */
open class LibServiceHandler {

    open fun setupService(pContext: Context?) {}

    open fun trackPageView(screenName: String) {}

    open fun activityStart(activity: Activity) {}

    open fun activityStop(activity: Activity) {}

    open fun activityDestroy(activity: Activity) {}

    open fun onNewIntent(activity: Activity, intent: Intent?) {}

    open fun onCustomEventFromCCISdk(code: String, message: String, throwable: Throwable?) {}
}
