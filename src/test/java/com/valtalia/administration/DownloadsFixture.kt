package com.valtalia.administration

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.app.MainActivity
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import contentserver.SampleIssues
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the downloads-administration tests share: the content server, the issues on the device, the demo screen. */
internal class DownloadsFixture {
    val server = ContentServer()

    fun setUp() {
        System.setProperty("epaper.server", server.start(0))
        clearIssues()
    }

    private var screen: ActivityController<MainActivity>? = null

    fun tearDown() {
        // Gone, it stops listening to Notifier (which outlives the test).
        screen?.pause()?.stop()?.destroy()
        clearIssues()
        server.stop()
        System.clearProperty("epaper.server")
    }

    /** IssueManager outlives a test; forget what was downloaded. */
    private fun clearIssues() {
        val issues = IssueManager.getInstance()
        issues.issueDataStates.forEach { issues.delete(it.issueIdentifier) }
    }

    fun chennaiIssue(): SampleIssues.SampleIssue = server.sampleIssues().issuesOf("th_chennai")[0]

    /** Downloads the issue to the end, as the app asks IssueManager to. */
    fun download(issue: SampleIssues.SampleIssue = chennaiIssue()): SampleIssues.SampleIssue {
        val done = CountDownLatch(1)
        IssueManager.getInstance().startBackgroundDownload(server.sampleIssues().issueUrl(server.baseUrl(), issue) + "OPS/cciobjects.json",
            0, mapOf("Cookie" to "__utp=token;"), object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}
                override fun openIssue(issue: Issue) {}
                override fun downloadCompleted(issue: Issue) = done.countDown()
                override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) = done.countDown()
            })
        assertTrue("download ended", done.await(30, TimeUnit.SECONDS))
        return issue
    }

    /** The issue's download breaks in the middle of a page and the user pauses it: it stays partly downloaded. */
    fun partlyDownloaded(issue: SampleIssues.SampleIssue = chennaiIssue()): SampleIssues.SampleIssue {
        server.breakNextResponse("p2.pdf", 12000)
        IssueManager.getInstance().startBackgroundDownload(server.sampleIssues().issueUrl(server.baseUrl(), issue) + "OPS/cciobjects.json",
            0, emptyMap(), null)
        val partial = { IssueManager.getInstance().get(issue.number)?.let { FileManager.getInstance().getTempFile(it.getFile("p2.pdf")) } }
        val deadline = System.currentTimeMillis() + 10_000
        while (partial()?.length() != 8192L && System.currentTimeMillis() < deadline) Thread.sleep(20)
        IssueManager.getInstance().suspendDownloading(issue.number)
        return issue
    }

    /** The SDK demo screen, hosting the downloads list, laid out. */
    fun mainScreen(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("token", "token")).setup()
        screen = controller
        idle()
        return controller.get()
    }

    /** Runs the main looper a little past now, so layout passes and posted work are done. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun row(main: MainActivity, position: Int): View =
        main.findViewById<RecyclerView>(R.id.issuesRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
}
