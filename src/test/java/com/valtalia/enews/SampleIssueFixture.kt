package com.valtalia.enews

import androidx.core.content.FileProvider
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.manager.CCIArticleManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the tests on the daily sample issue (replica, pages p1..p4) share: the content server, the SDK set up, the issue downloaded. */
internal class SampleIssueFixture {
    val server = ContentServer()
    lateinit var base: String
        private set
    lateinit var issueUrl: String
        private set
    lateinit var issue: Issue
        private set
    val sample get() = server.sampleIssues().issuesOf("th_chennai")[0]

    fun start() {
        base = server.start(0)
        val app = RuntimeEnvironment.getApplication()
        // Each test has its own app folders; the FileManager instance outlives a test and keeps
        // the folder it found first, which the FileProvider (asked per test) would not know.
        FileManager::class.java.getDeclaredField("appDir").apply { isAccessible = true }.set(FileManager.getInstance(), null)
        FileManager.getInstance().initialize(app)
        // FileProvider keeps each authority's folders in a static cache, which outlives a test's
        // app folder: start from the empty cache a new process has.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        CCISettingsManager.init(app)
        // The article manager (a process-wide object) starts with no issue, as in a new process.
        CCIArticleManager::class.java.getDeclaredField("mIssue").apply { isAccessible = true }.set(null, null)
        IssueManager.getInstance().delete(sample.number)
        issueUrl = server.sampleIssues().issueUrl(base, sample)
        val done = CountDownLatch(1)
        IssueManager.getInstance().startBackgroundDownload(
            issueUrl + "OPS/cciobjects.json", 0, emptyMap(),
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun openIssue(issue: Issue) {}
                override fun downloadCompleted(issue: Issue) {
                    this@SampleIssueFixture.issue = issue
                    done.countDown()
                }
                override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) = done.countDown()
            })
        assertTrue("issue downloaded", done.await(30, TimeUnit.SECONDS))
    }

    fun stop() = server.stop()
}
