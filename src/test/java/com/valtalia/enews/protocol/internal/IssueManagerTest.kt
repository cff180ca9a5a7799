/*
 * Exercises the IssueManager singleton against a local ContentServer. setUp deletes every issue
 * the manager remembers, so each test starts with nothing downloaded. startAnew clears the
 * singleton by reflection, so the next getInstance builds a new manager from what was persisted.
 * Download tests pass a Recorder as the callback and block on its latch; the order of the callback
 * names it records is part of what is asserted. Other tests inject faults through the server (a
 * broken response, no range support) and inspect its request log.
 */
package com.valtalia.enews.protocol.internal

import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.events.notification.PageDownloadedListener
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Downloads from the content server through IssueManager, as DownloadIssueUtility and the reader call it. */
@RunWith(RobolectricTestRunner::class)
class IssueManagerTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own server.
     */
    private val server = ContentServer()
    private lateinit var base: String

    /** Records what a caller hears, in order. */
    private class Recorder : IssueDownloadCallback {
        /**
         * Synchronized because callbacks arrive on download threads while the test thread reads
         * the list.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Counted down once by either completedownload or failure, so await returns on whichever
         * ends the download.
         */
        val done = CountDownLatch(1)
        var error: CCIeNewsErrorInformation? = null
        override fun downloadStarted(issueId: String) { events += "started" }
        override fun openIssue(issue: Issue) { events += "open" }
        override fun downloadCompleted(issue: Issue) { events += "completed"; done.countDown() }
        override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) {
            error = errorInformation; events += "failed"; done.countDown()
        }
        /**
         * Fails the test if neither end callback arrives within 30 seconds.
         */
        fun await() = assertTrue("download ended", done.await(30, TimeUnit.SECONDS))
    }

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port; the returned base address is used to build
        // every URL here.
        base = server.start(0)
        val app = RuntimeEnvironment.getApplication()
        FileManager.getInstance().initialize(app)
        CCISettingsManager.init(app)
        val manager = IssueManager.getInstance()
        // The manager is process-wide, so issues from earlier tests would otherwise still be
        // listed.
        manager.issueDataStates.forEach { manager.delete(it.issueIdentifier) }
    }

    @After
    fun tearDown() = server.stop()

    /** What a new process finds: IssueManager made anew, from its registry on disk. */
    private fun startAnew() = IssueManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    private fun chennaiIssue() = server.sampleIssues().issuesOf("th_chennai")[0]

    private fun manifestUrl() = server.sampleIssues().issueUrl(base, chennaiIssue()) + "OPS/cciobjects.json"

    private fun download(recorder: Recorder = Recorder()): Recorder {
        IssueManager.getInstance().startBackgroundDownload(manifestUrl(), 0, mapOf("Cookie" to "__utp=token;"), recorder)
        recorder.await()
        return recorder
    }

    private fun assertEveryFileAsServed(issue: Issue) {
        for (name in issue.allFileSizes.keys) {
            // Compares the bytes on disk with the bytes the server holds for every file in
            // allFileSizes, so a truncated file or appended partial data fails.
            assertArrayEquals(name, server.sampleIssues().file(chennaiIssue(), name), issue.getFile(name).readBytes())
        }
    }

    @Test
    fun downloadOpensTheIssueFiresPageEventsAndCompletesWithEveryFileOnDisk() {
        val pages = Collections.synchronizedSet(mutableSetOf<Int>())
        val listener = PageDownloadedListener { _, pageIndex -> pages += pageIndex }
        Notifier.addPageDownloadedListener(listener)
        try {
            val recorder = download()
            // Exactly this order: open is heard after started and before completed, and no failure
            // is reported.
            assertEquals(listOf("started", "open", "completed"), recorder.events)
            val id = chennaiIssue().number
            val issue = IssueManager.getInstance().get(id)
            // One page-downloaded event per page index, e.g. 0..3 for the four-page sample.
            assertEquals((0 until issue.pages.size).toSet(), pages)
            assertEveryFileAsServed(issue)
            assertEquals(IssueDownloadState.DOWNLOADED, issue.dataState.downloadState)
            assertEquals(100.0, issue.dataState.percentDownloaded, 0.0)
            assertTrue(IssueManager.getInstance().isIssueOpenAble(id))
        } finally {
            Notifier.removePageDownloadedListener(listener)
        }
    }

    @Test
    fun aDownloadedIssueIsStillListedWhenTheManagerIsCreatedAnew() {
        download()
        startAnew()

        val manager = IssueManager.getInstance()
        // single() also asserts that exactly one issue state survived the restart.
        val state = manager.getIssueDataStates().single()
        assertEquals(chennaiIssue().number, state.issueIdentifier)
        assertEquals(IssueDownloadState.DOWNLOADED, state.downloadState)
        assertEquals(manifestUrl(), state.getCCIObjectsJsonUrl())
        assertEquals(4, manager.get(state.issueIdentifier).pages.size)
        assertTrue(manager.isIssueOpenAble(state.issueIdentifier))
    }

    /** The connection breaks in the middle of a page PDF; the user suspends, later resumes. */
    private fun interruptThenResume(): Issue {
        // The server's response for p2.pdf breaks after 12000 bytes.
        server.breakNextResponse("p2.pdf", 12000)
        val first = Recorder()
        IssueManager.getInstance().startBackgroundDownload(manifestUrl(), 0, emptyMap(), first)
        val id = chennaiIssue().number
        // get may return null before the issue is registered, so the lookup uses a safe call; the
        // temp file belongs to p2.pdf.
        val partial = { IssueManager.getInstance().get(id)?.let { FileManager.getInstance().getTempFile(it.getFile("p2.pdf")) } }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 seconds until the partial file reaches 8192 bytes.
        while (partial()?.length() != 8192L && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("the first 8 KB are kept", 8192L, partial()?.length())
        IssueManager.getInstance().suspendDownloading(id)
        assertEquals(IssueDownloadState.SUSPENDED, IssueManager.getInstance().getIssueDataState(id).downloadState)

        val resumed = Recorder()
        // The resumed download reports to a new Recorder; the first Recorder is never awaited.
        IssueManager.getInstance().resumeDownloading(id, resumed)
        resumed.await()
        assertEquals("completed", resumed.events.last())
        return IssueManager.getInstance().get(id)
    }

    @Test
    fun anInterruptedDownloadResumesWithoutCorruptingAFile() {
        val issue = interruptThenResume()
        // The log must show p2.pdf requested from offset 8192, the size of the kept partial file.
        assertTrue(server.requests().any { it.endsWith("p2.pdf Range: bytes=8192-") })
        assertEveryFileAsServed(issue)
    }

    @Test
    fun resumingFromAServerThatSendsTheWholeFileReplacesThePartialFile() {
        // Without range support, the server answers the resume with the whole file, and the byte
        // comparison fails if it is appended to the kept 8192 bytes.
        server.setRangeSupport(false)
        assertEveryFileAsServed(interruptThenResume())
    }

    @Test
    fun aMissingIssueEndsInDownloadFailedWithItsErrorInformation() {
        val url = "$base/ccidist-ws/th/th_chennai/issues/404/OPS/cciobjects.json"
        val recorder = Recorder()
        IssueManager.getInstance().startBackgroundDownload(url, 0, emptyMap(), recorder)
        recorder.await()

        assertEquals(listOf("failed"), recorder.events)
        // The error code is the HTTP status, and the reason must contain the requested URL.
        assertEquals(404, recorder.error!!.errorCode)
        assertTrue(recorder.error!!.errorReason!!.contains(url))
        // A failed first download leaves no state for the id taken from the URL, here "404".
        assertNull(IssueManager.getInstance().getIssueDataState("404"))
    }

    /** The reader opens a downloaded issue whose change log lists its manifest as changed since. */
    @Test
    fun openingADownloadedIssueFetchesWhatItsChangeLogListsAndFilesTheNewManifestAdds() {
        download()
        val id = chennaiIssue().number
        val issue = IssueManager.getInstance().get(id)
        val state = IssueManager.getInstance().getIssueDataState(id) as IssueDataState
        // Empties the local manifest, removes a page and backdates lastUpdatedDate, so the
        // catch-up has something to fetch.
        issue.getFile("cciobjects.json").writeText("{}")
        issue.getFile("p2.pdf").delete()
        state.lastUpdatedDate = "2000-01-01T00:00:00Z"

        // A second start on an issue already downloaded; the await inside download ends with that
        // call, so the catch-up work is polled separately below.
        download()
        val deadline = System.currentTimeMillis() + 20_000
        // Waits up to 20 seconds until the date has moved forward and p2.pdf is back.
        while ((state.lastUpdatedDate.startsWith("2000") || !issue.getFile("p2.pdf").exists())
            && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // The change log is requested at the issue's events endpoint.
        assertTrue(server.requests().any { it.endsWith("/issues/$id/events") })
        assertEveryFileAsServed(IssueManager.getInstance().get(id))
        assertFalse(state.lastUpdatedDate.startsWith("2000"))
    }

    @Test
    fun deleteRemovesTheFilesAndTheState() {
        download()
        val id = chennaiIssue().number
        val folder = IssueManager.getInstance().get(id).path

        IssueManager.getInstance().delete(id)

        // path is the issue's folder; delete must remove it from disk as well as dropping the
        // in-memory entry.
        assertFalse(java.io.File(folder).exists())
        assertNull(IssueManager.getInstance().get(id))
        startAnew()
        // Still empty after a restart, so delete also updated what the manager persisted.
        assertTrue(IssueManager.getInstance().getIssueDataStates().isEmpty())
    }
}
