package com.valtalia.enews.util

import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.ReadingEventManager
import com.valtalia.enews.events.api.CCIReadingEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsHelperTest {

    @Test
    fun aReportedEventReachesTheReadingEventListener() {
        val events = mutableListOf<CCIEventModel>()
        val listener = CCIReadingEventListener { events += it }
        ReadingEventManager.getInstance().registerReadingEventListener(listener)
        val context = RuntimeEnvironment.getApplication()
        try {
            // The call ReaderActivity makes when a bottom navigation item is picked.
            AnalyticsHelper.reportEvent(
                CCIEventContextEnum.CCIEventContextEmbedKitReaderView, CCIEventActionEnum.CCIEventActionEmbedKitShowAllPages,
                SystemInformationUtil.getEnvironmentInformation(context), label = "Reader navigation", eventValue = 7
            )
        } finally {
            ReadingEventManager.getInstance().unRegisterReadingEventListener(listener)
        }
        val event = events.single()
        assertEquals(CCIEventContextEnum.CCIEventContextEmbedKitReaderView, event.context())
        assertEquals(CCIEventActionEnum.CCIEventActionEmbedKitShowAllPages, event.action())
        assertEquals("Reader navigation", event.label())
        assertEquals(7f, event.value(), 0f)
        assertEquals("portrait", event.environmentInformation().mOrientation)
    }
}
