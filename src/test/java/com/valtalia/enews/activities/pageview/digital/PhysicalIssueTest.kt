/*
 * Checks PhysicalIssue's mapping between logical pages and the physical spans (columns or
 * landscape sheets) that show them, on issues built by testIssue from an in-memory manifest.
 * testIssue makes six replica pages with p4 twice as wide and marked as a spread. For a digital
 * issue it makes one page per entry in columns instead, with each entry giving that page's column.
 * The tests move with swipeTo and jumpTo, then check the returned coordinates, whether a physical
 * update is reported, and which page the issue marks current.
 */
package com.valtalia.enews.activities.pageview.digital

import com.valtalia.enews.model.Issue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An issue built from a manifest: replica pages p1..p6 with p4 a spread, or (digital) the given
 * pages per column.
 */
internal fun testIssue(digital: Boolean = false, columns: List<Int> = emptyList()): Issue {
    val pages = JSONArray()
    // Digital issues get one page per columns entry; replica issues always get six. For example,
    // listOf(0, 1, 1, 2) gives p1..p4 in columns 0, 1, 1 and 2.
    val count = if (digital) columns.size else 6
    for (i in 0 until count) {
        val page = JSONObject().put("id", "p${i + 1}").put("width", 1000).put("height", 1400)
        // Index 3 is p4; a width of 2000 is two 1000-wide pages side by side.
        if (!digital && i == 3) page.put("spread", true).put("width", 2000)
        if (digital) page.put("column", columns[i])
        pages.put(page)
    }
    val info = JSONObject().put("id", "77").put("digital", digital)
    return Issue("77", "http://h/issues/77/OPS/cciobjects.json", JSONObject().put("issue", info).put("pages", pages), "issues/77/")
}

@RunWith(RobolectricTestRunner::class)
class PhysicalIssueTest {

    @Test
    fun portraitSwipesAndJumpsLandOnTheSpanAndPageTheyName() {
        // columns: [p1] [p2 p3] [p4]
        val issue = testIssue(digital = true, columns = listOf(0, 1, 1, 2))
        val physicalIssue = PhysicalIssue(issue, true)
        // Three distinct column values give three spans.
        assertEquals(3, physicalIssue.getPhysicalSpanCount(true))

        // A vertical move to row 1 stays inside column 1, so no physical update is reported; it
        // lands on p3, the second page of that column.
        val down = physicalIssue.swipeTo(1, 1, PhysicalIssue.Axis.vertical, true)
        assertFalse(down.physicalUpdate)
        assertEquals(Coordinates(1, 1), down.logicalCoordinates)
        assertEquals("p3", issue.currentPage.id)

        physicalIssue.swipeTo(2, 0, PhysicalIssue.Axis.horizontal, true)
        assertEquals("p4", issue.currentPage.id)
        // Back in column 1, the column opens where it was left.
        physicalIssue.swipeTo(1, 0, PhysicalIssue.Axis.horizontal, true)
        assertEquals("p3", issue.currentPage.id)

        // Column 0 holds only p1, so row 5 is past its end; the test expects the jump to land on
        // row 0.
        val jump = physicalIssue.jumpTo(0, 5, true)
        assertEquals(Coordinates(0, 0), jump.logicalCoordinates)
        assertEquals("p1", issue.currentPage.id)
    }

    @Test
    fun landscapeSheetsShowPairsAndTheSpreadAloneUntilSinglePagesAreAskedFor() {
        val issue = testIssue() // sheets [p1] [p2 p3] [p4 spread] [p5 p6]
        val physicalIssue = PhysicalIssue(issue, false)
        // p1 alone, two pairs and the spread alone make four sheets.
        assertEquals(4, physicalIssue.getPhysicalSpanCount(false))

        physicalIssue.swipeTo(1, 0, PhysicalIssue.Axis.horizontal, false)
        assertEquals("p2", issue.currentPage.id)
        assertEquals("p3 is on the same sheet", 0, physicalIssue.getIndexInPhysicalSpan(1, 2))
        // -1 means page index 3 (p4) is not on sheet 1.
        assertEquals(-1, physicalIssue.getIndexInPhysicalSpan(1, 3))

        val spread = physicalIssue.jumpTo(2, 0, false)
        // Sheet 2 holds the spread, yet the logical coordinates name page index 3, p4, rather than
        // the sheet number.
        assertEquals(Coordinates(3, 0), spread.logicalCoordinates)
        assertEquals("p4", issue.currentPage.id)

        // Fit-to-width: one page per column; the spread moves to column 3 of 6.
        val single = physicalIssue.swipeTo(2, 0, PhysicalIssue.Axis.vertical, true)
        assertTrue(single.physicalUpdate)
        assertTrue(physicalIssue.isSinglePageViewMode)
        // Six pages, one per column, once single-page mode is on.
        assertEquals(6, physicalIssue.getPhysicalSpanCount(physicalIssue.isSinglePageViewMode))
        assertEquals(Coordinates(3, 0), physicalIssue.getPhysicalCoordinatesOfPage(3))
        assertEquals("p4", issue.currentPage.id)
    }
}
