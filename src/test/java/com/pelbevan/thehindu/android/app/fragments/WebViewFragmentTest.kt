/*
 * Checks that the Quiz tab shows a WebViewFragment whose web view was asked to load the quiz page,
 * while a local ContentServer answers the Issues tab's start-up requests.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    private val server = ContentServer()

    /**
     * Cleared after each test so that later tests don't send requests to a stopped server.
     */
    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("epaper.server")
    }

    @Test
    fun quizTabLoadsTheQuizPage() {
        // The home page's issues tab asks the publisher's servers: the content server answers.
        System.setProperty("epaper.server", server.start(0))
        SharedPreferencesUtil.getInstance(app).selectedEdition = "th_chennai"
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_quiz
        // Runs work posted to the main looper, so the tab's fragment transaction has completed
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val tab = home.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container)
        assertTrue(tab is WebViewFragment)
        val page = tab!!.requireView().findViewById<WebView>(R.id.webView)
        // lastLoadedUrl is recorded by the Robolectric shadow; no page is fetched.
        assertEquals("https://quiz.newsreader.example/quizapp", shadowOf(page).lastLoadedUrl)
    }
}
