/*
 * Drives the downloads administration on the demo screen through DownloadsFixture: each test
 * downloads the Chennai sample issue, fully or partly, from the content server, then builds
 * MainActivity and works its rows, toolbar icons and dialogs. Each test checks both IssueManager's
 * stored state and what the list shows. The issue is always downloaded before mainScreen() is
 * called, and the tests read its row at adapter position 1. setUp and tearDown clear
 * IssueManager's issues on both sides of a test, because it outlives the test.
 */
package com.valtalia.administration

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The downloads administration (DownloadFragment with FragmentX.kt) in the SDK demo screen. */
@RunWith(RobolectricTestRunner::class)
class DownloadFragmentTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own fixture and
     * ContentServer.
     */
    private val downloads = DownloadsFixture()

    @Before
    fun setUp() = downloads.setUp()

    @After
    fun tearDown() = downloads.tearDown()

    @Test
    fun deleteAfterConfirmingRemovesTheIssue() {
        // Blocks until IssueManager reports the download completed or failed, up to 30 s; only the
        // number is kept, to look the issue up later.
        val id = downloads.download().number
        val main = downloads.mainScreen()

        // Selection mode is turned on from the menu first, so the row click below selects the row
        // rather than opening its action sheet.
        shadowOf(main).clickMenuItem(R.id.administration_select)
        downloads.row(main, 1).performClick()
        assertEquals("1 issue selected", main.findViewById<TextView>(R.id.tvSelectedText).text.toString())
        main.findViewById<View>(R.id.ivDelete).performClick()
        // Runs the work posted by the click, so the confirmation dialog exists before it is read.
        downloads.idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Showing the dialog alone must not delete anything; only the positive button does.
        assertNotNull("not deleted before confirming", IssueManager.getInstance().getIssueDataState(id))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        downloads.idle()

        assertNull(IssueManager.getInstance().getIssueDataState(id))
        // The list must be empty after the only issue is removed, and the empty text then shows.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.issuesRecyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvEmptyText).visibility)
    }

    @Test
    fun lockKeepsTheIssueFromAutoDelete() {
        val id = downloads.download().number
        val main = downloads.mainScreen()
        val badge = downloads.row(main, 1).findViewById<View>(R.id.issue_auto_delete_marker)
        // A freshly downloaded issue starts without the auto-delete marker.
        assertEquals(View.GONE, badge.visibility)

        shadowOf(main).clickMenuItem(R.id.administration_select)
        downloads.row(main, 1).performClick()
        val lock = main.findViewById<View>(R.id.ivLock)
        // With an unlocked issue selected, Lock is offered.
        assertTrue(lock.isEnabled)
        lock.performClick()
        downloads.idle()

        assertTrue(IssueManager.getInstance().getIssueDataState(id).lockedFromAutoDelete)
        // The row shows the lock when selected; its auto-delete badge stays hidden.
        assertEquals(View.GONE, downloads.row(main, 1).findViewById<View>(R.id.issue_auto_delete_marker).visibility)
        // Selected again, the locked issue offers Unlock instead.
        shadowOf(main).clickMenuItem(R.id.administration_select)
        // The same selection again now shows Unlock and disables Lock.
        downloads.row(main, 1).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivUnlock).visibility)
        assertFalse(main.findViewById<View>(R.id.ivLock).isEnabled)
    }

    @Test
    fun aPartlyDownloadedIssueOffersDeleteShowAndResume() {
        // The fixture breaks the p2.pdf response and suspends the download once the temp file
        // holds 8192 bytes.
        val id = downloads.partlyDownloaded().number
        val main = downloads.mainScreen()

        // Outside selection mode, a row click opens a sheet of actions instead of selecting.
        downloads.row(main, 1).performClick()
        val sheet = ShadowDialog.getLatestDialog() as AlertDialog
        val items = sheet.listView.adapter
        assertEquals(listOf("Delete", "Show", "Resume downloading"), (0 until items.count).map { items.getItem(it).toString() })
        // Position 2 in the list above is "Resume downloading".
        sheet.listView.performItemClick(null, 2, 2L)

        // The resumed download runs in the background, so this loop idles the main looper and
        // sleeps until the state is DOWNLOADED or 20 s pass. The assertion after it then reports
        // the real state if the deadline is hit.
        val deadline = System.currentTimeMillis() + 20_000
        while (IssueManager.getInstance().getIssueDataState(id).downloadState != IssueDownloadState.DOWNLOADED
            && System.currentTimeMillis() < deadline) {
            downloads.idle()
            Thread.sleep(20)
        }
        assertEquals(IssueDownloadState.DOWNLOADED, IssueManager.getInstance().getIssueDataState(id).downloadState)
    }
}
