/*
 * Robolectric tests of CCIEmbedKitSettings: a fresh instance gives the values from the app's
 * resources, and a value saved through a setter or through Preferences is what the next instance
 * reads instead.
 */
package com.valtalia.enews.settings

import android.content.Context
import com.valtalia.enews.util.Preferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CCIEmbedKitSettingsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsAnswerFromTheResources() {
        // CCISettingsManager.init(context) builds this object.
        val settings = CCIEmbedKitSettings(context)
        assertEquals("https://epaper.example/ccidist-ws/th/", settings.portalUrl)
        assertEquals(30, settings.issueLimit)
        assertEquals(30, settings.networkRequestTimeoutLimit)
        assertTrue(settings.isScrubberEnabled)
        assertArrayEquals(intArrayOf(401, 403), settings.responseCodesForAuthRetry)
        assertEquals(0.1f, settings.cropInitialSelectionMarginPct, 1e-6f)
        assertEquals(4.0f, settings.cropMaxZoom, 1e-6f)
        assertEquals(1.5f, settings.readoutLoudPauseSeconds, 1e-6f)
        assertEquals("Digital TTS", settings.selectedTTSServiceName)
    }

    @Test
    fun savedChoicesWinOverTheResourcesInTheNextSettings() {
        // The instance is thrown away at once, so the assertion on the next instance passes only
        // if this setter persists the value rather than just keeping it in memory.
        CCIEmbedKitSettings(context).issueLimit = 12
        Preferences.setPortalUrl(context, "https://portal.example/news")
        val next = CCIEmbedKitSettings(context)
        assertEquals(12, next.issueLimit)
        assertEquals("https://portal.example/news/", next.portalUrl)
    }
}
