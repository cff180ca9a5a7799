package com.valtalia.enews.activities.pageview

import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.activities.pageview.digital.PhysicalIssue
import com.valtalia.enews.protocol.internal.IssueManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The back stack the page view keeps in IssueManager, on the daily sample issue (p1..p4). */
@RunWith(RobolectricTestRunner::class)
class NavigationHistoryControllerTest {
    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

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
