package com.valtalia.enews.activities.pageview

import com.valtalia.enews.model.Issue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An issue built from a manifest: replica pages p1..p6 with p4 a spread, or (digital) the given
 * pages per column.
 */
internal fun testIssue(digital: Boolean = false, columns: List<Int> = emptyList()): Issue {
    val pages = JSONArray()
    val count = if (digital) columns.size else 6
    for (i in 0 until count) {
        val page = JSONObject().put("id", "p${i + 1}").put("width", 1000).put("height", 1400)
        if (!digital && i == 3) page.put("spread", true).put("width", 2000)
        if (digital) page.put("column", columns[i])
        pages.put(page)
    }
    val info = JSONObject().put("id", "77").put("digital", digital)
    return Issue("77", "http://h/issues/77/OPS/cciobjects.json", JSONObject().put("issue", info).put("pages", pages), "issues/77/")
}

@RunWith(RobolectricTestRunner::class)
class PageViewIndexCalculationUtilTest {

    @Test
    fun landscapeSheetsHoldTheFirstPageAloneThenPairsWithSpreadsAlone() {
        val issue = testIssue() // sheets [p1] [p2 p3] [p4 spread] [p5 p6]

        assertEquals(listOf(0, 1, 1, 2, 3, 3), (0..5).map { PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, it) })
        assertEquals(listOf(0, 1, 3, 4), (0..3).map { PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(issue, it) })
        assertEquals(false, PageViewIndexCalculationUtil.fillsWholeLandscapeSheet(issue, issue.pages[1]))
        assertEquals(true, PageViewIndexCalculationUtil.fillsWholeLandscapeSheet(issue, issue.pages[3]))
    }
}
