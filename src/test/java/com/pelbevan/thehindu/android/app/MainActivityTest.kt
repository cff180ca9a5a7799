/*
 * Checks the SDK demo's downloads list after one issue is downloaded. The first row must name its
 * publication and the second must show its date, and tapping that row or the demo's open button
 * must start ReaderActivity with the issue's id. The fixture is set up before and torn down after
 * the test, so each run starts from its own downloads.
 */
package com.pelbevan.thehindu.android.app

import android.widget.TextView
import com.pelbevan.thehindu.android.R
import com.valtalia.administration.DownloadsFixture
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK download demo screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val downloads = DownloadsFixture()

    @Before
    fun setUp() = downloads.setUp()

    @After
    fun tearDown() = downloads.tearDown()

    @Test
    fun listsTheDownloadedIssueAndOpensItInTheReader() {
        val id = downloads.download().number
        val issue = IssueManager.getInstance().get(id)
        val main = downloads.mainScreen()

        assertEquals(issue.publicationName, downloads.row(main, 0).findViewById<TextView>(R.id.txt_issue_pub_name).text.toString())
        val row = downloads.row(main, 1)
        // issue.date is parsed as an ISO yyyy-MM-dd date and reformatted as two-digit day, short
        // month and year; the row text must start with that and an opening parenthesis.
        val shown = java.time.LocalDate.parse(issue.date).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy"))
        assertTrue(row.findViewById<TextView>(R.id.txt_issue_info).text.startsWith("$shown ("))
        row.performClick()
        // nextStartedActivity takes the intent off the queue, so the button check below sees only
        // the start that the button made.
        val reader = shadowOf(main).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(id, reader.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))

        // The demo's own button opens the first issue on the device the same way.
        main.findViewById<android.view.View>(R.id.openIssue).performClick()
        assertEquals(id, shadowOf(main).nextStartedActivity.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
    }
}
