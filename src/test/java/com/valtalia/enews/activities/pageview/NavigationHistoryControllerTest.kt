package com.valtalia.enews.activities.pageview

import com.valtalia.enews.activities.pageview.digital.PhysicalIssue
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The back stack the page view keeps in IssueManager, on the daily sample issue (p1..p4). */
@RunWith(RobolectricTestRunner::class)
class NavigationHistoryControllerTest {
    private val server = ContentServer()
    private lateinit var issue: Issue

    @Before
    fun setUp() {
        val base = server.start(0)
        val app = RuntimeEnvironment.getApplication()
        FileManager.getInstance().initialize(app)
        CCISettingsManager.init(app)
        FileManager.getInstance().delete("issues/")
        val sample = server.sampleIssues().issuesOf("th_chennai")[0]
        val done = CountDownLatch(1)
        IssueManager.getInstance().startBackgroundDownload(server.sampleIssues().issueUrl(base, sample) + "OPS/cciobjects.json", 0, emptyMap(),
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun openIssue(issue: Issue) {}
                override fun downloadCompleted(issue: Issue) { this@NavigationHistoryControllerTest.issue = issue; done.countDown() }
                override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) { done.countDown() }
            })
        assertTrue(done.await(30, TimeUnit.SECONDS))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun backReturnsToThePageShownBeforeTheJump() {
        val history = IssueManager.getInstance().getNavigationHistoryController()
        history.reset(issue.id, true)
        val physicalIssue = PhysicalIssue(issue, true)
        physicalIssue.jumpTo(1, 0, true)
        assertFalse(history.hasHistory())

        // A link on p2 jumps to p4: the page is recorded before the pager moves.
        history.updateNavigationHistory()
        physicalIssue.jumpTo(3, 0, true)

        assertTrue(history.hasHistory())
        assertEquals(1, history.getLastHistory())
        physicalIssue.jumpTo(1, 0, true)
        assertFalse(history.hasHistory())
    }
}
