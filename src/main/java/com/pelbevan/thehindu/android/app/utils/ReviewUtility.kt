/*
 * Decides from stored usage counters whether to show the Play in-app review prompt, and if so
 * requests and launches the review flow. One shared ReviewUtility and one ReviewManager are
 * created lazily with double-checked locking. The caller's listener gets true once the launched
 * flow completes or the request fails.
 */
package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ReviewUtility {

    companion object {
        @Volatile
        private var INSTANCE: ReviewUtility? = null

        fun getInstance() = INSTANCE ?: synchronized(this) {
            INSTANCE ?: ReviewUtility().also { INSTANCE = it }
        }

        @Volatile
        private var reviewManager: ReviewManager? = null

        private fun getReviewManagerInstance(context: Context): ReviewManager {
            return reviewManager ?: synchronized(this) {
                reviewManager ?: ReviewManagerFactory.create(context).also { reviewManager = it }
            }
        }
    }

    fun triggerInAppReview(
        context: Context,
        completionListener: (shouldUpdate: Boolean?) -> Unit
    ) {
        val prefUtil = SharedPreferencesUtil.getInstance(context)

        // Any single counter reaching 10 is enough; for example loginCount 10 with the other two
        // at 0 still asks. If none reaches 10, the listener is never called.
        val shouldAskForReview = (prefUtil.loginCount >= 10) ||
                (prefUtil.articleReadCount >= 10) ||
                (prefUtil.sessionCount >= 10)
        if (shouldAskForReview) {
            val manager = getReviewManagerInstance(context)
            val request = manager.requestReviewFlow()
            // Runs asynchronously; after either outcome all three counters are zeroed, so another
            // prompt needs a counter to reach 10 again.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    // Requires the passed context to be an Activity, otherwise the cast throws
                    // inside this listener.
                    val flow = getReviewManagerInstance(context).launchReviewFlow(context as Activity, reviewInfo)
                    flow.addOnCompleteListener {
                        completionListener(true)
                    }
                } else {
                    val exception = task.exception
                    if (exception != null) {
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    // A failed request still reports true to the caller.
                    completionListener(true)
                }

                // Reset values
                prefUtil.loginCount = 0
                prefUtil.articleReadCount = 0
                prefUtil.sessionCount = 0
            }
        }
    }

}
