/*
 * Checks that a reader event reported through AnalyticsHelper reaches both CleverTap and Firebase
 * Analytics once EventClass has been created, and that a share click also produces Share_article;
 * the trackers' log output is what the test reads.
 */
package com.pelbevan.thehindu.android.app.analytics

import android.content.Context
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReaderEventsClassTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns only message texts logged under that tag, in order.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun readingEventFromTheSdkIsForwardedToTheTrackers() {
        // The screens reach the trackers through EventClass, which registers ReaderEventsClass.
        EventClass.getInstance(app)
        // Clearing after setup leaves only lines caused by the event below.
        ShadowLog.clear()

        AnalyticsHelper.reportEvent(
            CCIEventContextEnum.CCIEventContextEmbedKitReaderView,
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareButtonClick,
            SystemInformationUtil.getEnvironmentInformation(app), "Share", 1
        )

        // The CleverTap line must carry both the event name and its context, Reader view.
        assertTrue(logged("CleverTapAPI").any { it.startsWith("event Article share click") && "context=Reader view" in it })
        assertTrue(logged("FirebaseAnalytics").any { it.startsWith("event article_share_click") })
        // The share click is also routed to StandardEventsClass's own event.
        assertTrue(logged("FirebaseAnalytics").any { it.startsWith("event Share_article") })
    }
}
