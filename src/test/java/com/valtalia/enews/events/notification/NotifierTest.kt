/*
 * Checks the static listener registries in Notifier and IssueNotificationManager. A
 * download-completed event reaches a completed listener and a progress listener, and removing them
 * stops delivery. A listener that removes itself while a page event is being delivered must not
 * stop delivery to the listeners after it. Registrations are global, so each test removes what it
 * adds before it ends.
 */
package com.valtalia.enews.events.notification

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifierTest {

    @Test
    fun downloadEventsReachRegisteredListenersUntilTheyUnregister() {
        val completed = mutableListOf<String>()
        val progress = mutableListOf<Pair<String, Double>>()
        val completedListener = DownloadCompletedListener { completed += it }
        val progressListener = DownloadProgressListener { id, percent -> progress += id to percent }
        // Registered the way MainActivity and the administration list do.
        IssueNotificationManager.registerDownloadCompletedListener(completedListener)
        Notifier.addDownloadProgressListener(progressListener)

        // One call notifies both listeners; the progress listener receives the id with 100.0.
        Notifier.downloadCompleted("issue-1", 100.0)
        assertEquals(listOf("issue-1"), completed)
        assertEquals(listOf("issue-1" to 100.0), progress)

        IssueNotificationManager.unRegisterDownloadCompletedListener(completedListener)
        Notifier.removeDownloadProgressListener(progressListener)
        // After removal, neither list grows.
        Notifier.downloadCompleted("issue-2", 100.0)
        assertEquals(listOf("issue-1"), completed)
        assertEquals(1, progress.size)
    }

    @Test
    fun aListenerLeavingDuringAPageEventDoesNotStopTheOthers() {
        val pages = mutableListOf<String>()
        val progress = mutableListOf<Double>()
        // lateinit lets the lambda refer to itself when it removes itself.
        lateinit var leaving: PageDownloadedListener
        leaving = PageDownloadedListener { id, page -> pages += "leaving $id/$page"; Notifier.removePageDownloadedListener(leaving) }
        val staying = PageDownloadedListener { id, page -> pages += "staying $id/$page" }
        val progressListener = DownloadProgressListener { _, percent -> progress += percent }
        Notifier.addPageDownloadedListener(leaving)
        Notifier.addPageDownloadedListener(staying)
        Notifier.addDownloadProgressListener(progressListener)
        try {
            Notifier.pageDownloaded("issue-1", 3, 25.0)
            Notifier.pageDownloaded("issue-1", 4, 50.0)
        } finally {
            Notifier.removePageDownloadedListener(staying)
            Notifier.removeDownloadProgressListener(progressListener)
        }
        // The page's progress follows each page event; the leaving listener hears only the first.
        assertEquals(listOf("leaving issue-1/3", "staying issue-1/3", "staying issue-1/4"), pages)
        // Each page event passes its percentage on to the progress listener: 25.0 for page 3, then
        // 50.0 for page 4.
        assertEquals(listOf(25.0, 50.0), progress)
    }
}
