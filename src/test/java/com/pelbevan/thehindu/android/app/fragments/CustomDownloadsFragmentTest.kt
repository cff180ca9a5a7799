/*
 * Drives the Downloads tab end to end under Robolectric. It signs in, downloads one Chennai sample
 * issue through TabsFixture, then builds the home screen and switches the bottom navigation to the
 * tab. It waits for the outer publication list and then the inner issue grid to lay out, and
 * checks the row against what IssueManager stored. It deletes the issue through the bottom sheet
 * and the confirmation dialog. Each wait goes through waitUntil, which idles the main looper so
 * that results posted from background threads arrive before the checks run.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelbevan.thehindu.android.R
import com.valtalia.enews.protocol.internal.IssueManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Downloads tab on the home screen, over the issues IssueManager keeps on the device. */
// Legacy graphics (slow home screen): in the native mode BitmapFactory.decodeFile, which reads the covers, needs
// the test JVM opened with --add-opens java.base/java.io=ALL-UNNAMED.
@RunWith(RobolectricTestRunner::class)
class CustomDownloadsFragmentTest {
    /**
     * A new fixture for each test instance; setUp and tearDown below start and stop its content
     * server around each test.
     */
    private val fixture = TabsFixture()

    @Before
    fun setUp() = fixture.setUp()

    @After
    fun tearDown() = fixture.tearDown()

    @Test
    fun theTabListsTheDownloadedIssueAndDeletesItAfterConfirming() {
        fixture.signIn()
        fixture.prefs.selectedEdition = "th_chennai"
        val issue = fixture.sampleIssues("th_chennai")[0]
        // The issue is downloaded before the home screen exists, so it is already on the device
        // when the tab first lists downloads.
        fixture.download(issue)
        val home = fixture.home().get()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_new_downloads
        waitUntil("the publication listed") {
            // The ?. covers the moment before the tab's view exists; a holder at position 0 means
            // the first publication row is bound.
            home.findViewById<RecyclerView>(R.id.downloads)?.findViewHolderForAdapterPosition(0) != null
        }
        val downloads = home.findViewById<RecyclerView>(R.id.downloads)
        val publication = downloads.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("The Daily Example", publication.findViewById<TextView>(R.id.text_header_name).text.toString())
        val grid = publication.findViewById<RecyclerView>(R.id.item_grid_recycler)
        waitUntil("the issue listed") { grid.findViewHolderForAdapterPosition(0) != null }
        val row = grid.findViewHolderForAdapterPosition(0)!!.itemView
        val downloaded = IssueManager.getInstance().get(issue.number)
        // Only the start of the title is compared: the stored date, a line break and an opening
        // parenthesis, with the rest left unchecked.
        assertTrue(row.findViewById<TextView>(R.id.item_title_listitem).text.startsWith(downloaded.date + "\n("))

        row.performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.delete)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the list emptied") { downloads.adapter?.itemCount == 0 }

        assertNull(IssueManager.getInstance().getIssueDataState(issue.number))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.noData).visibility)
    }
}
