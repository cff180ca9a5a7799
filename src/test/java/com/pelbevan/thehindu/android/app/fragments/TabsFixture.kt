/*
 * Holds the setup shared by the home-screen tab tests. setUp starts a ContentServer, points the
 * app at it, grants the notification permission, reports Wi-Fi and empties IssueManager; tearDown
 * stops the server and resets Composer. Tests set preferences through prefs and signIn, may
 * download sample issues, and only then build HomePageActivity with home. waitUntil advances the
 * main looper in small steps so that work posted from network and download threads runs, and it
 * fails after a timeout.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import contentserver.ContentServer
import contentserver.SampleIssues
import io.piano.android.composer.Composer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the tab tests share: the content server, the stored sign-in, the network, the home screen hosting the tabs. */
internal class TabsFixture {
    val server = ContentServer()
    val app: Application = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferencesUtil get() = SharedPreferencesUtil.getInstance(app)

    fun setUp() {
        System.setProperty("epaper.server", server.start(0))
        // Granted, so the home screen doesn't open the permission prompt first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        online(true)
        // IssueManager outlives a test; forget what earlier tests downloaded.
        val issues = IssueManager.getInstance()
        issues.issueDataStates.forEach { issues.delete(it.issueIdentifier) }
    }

    fun tearDown() {
        server.stop()
        System.clearProperty("epaper.server")
        Composer.resetForTest()
    }

    /** A stored sign-in, as the login screens leave it. */
    fun signIn(uid: String = "reader-1") {
        prefs.pianoToken = "token-$uid"
        prefs.uid = uid
    }

    fun online(connected: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A fresh capabilities object on each call: offline means no transport at all, and online
        // adds only Wi-Fi.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        // Replaces what is reported for the active network, so repeated calls switch between
        // online and offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    fun home(): ActivityController<HomePageActivity> = Robolectric.buildActivity(HomePageActivity::class.java).setup()

    fun sampleIssues(edition: String) = server.sampleIssues().issuesOf(edition)

    /** Downloads the sample issue as DownloadIssueUtility asks IssueManager to. */
    fun download(sample: SampleIssues.SampleIssue): Issue {
        // A latch of one, counted down on either completion or failure, so the wait below ends in
        // both cases.
        val done = CountDownLatch(1)
        var downloaded: Issue? = null
        IssueManager.getInstance().startBackgroundDownload(server.sampleIssues().issueUrl(server.baseUrl(), sample) + "OPS/cciobjects.json",
            0, mutableMapOf("Cookie" to "__utp=token;"), object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun openIssue(issue: Issue) {}
                override fun downloadCompleted(issue: Issue) {
                    downloaded = issue
                    done.countDown()
                }
                // On failure downloaded stays null, so the !! at the end throws once the latch
                // opens.
                override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) = done.countDown()
            })
        assertTrue("download ended", done.await(30, TimeUnit.SECONDS))
        return downloaded!!
    }
}

/** Runs the main looper (answers of the network and download threads land there) until the condition holds. */
internal fun waitUntil(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // idleFor advances the looper clock by 20 ms and runs whatever falls due by then; the
        // sleep below gives background threads real time to post more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // Checked after the condition, so a condition met on the last pass still succeeds; with
        // the default 20_000 ms and a 20 ms sleep per pass, the loop makes at most about 1000
        // passes.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}
