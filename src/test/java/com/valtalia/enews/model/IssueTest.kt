/*
 * Checks Issue against the content server's sample manifest: article grouping, lookup of jump
 * continuations, creation of a download queue, replica column pairing and interstitial insertion.
 * setUp initialises FileManager with the Robolectric application and picks the first sample issue
 * for one edition key. It then parses that issue's manifest into a fresh JSONObject, so each test
 * can edit it before issue() builds an Issue from it.
 */
package com.valtalia.enews.model

import android.content.res.Configuration
import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.protocol.http.DownloadQueue
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import contentserver.SampleIssues
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the reader's screens rest on, read from the content server's daily sample manifest. */
@RunWith(RobolectricTestRunner::class)
class IssueTest {
    private lateinit var manifest: JSONObject
    private lateinit var sample: SampleIssues.SampleIssue

    @Before
    fun setUp() {
        FileManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val samples = ContentServer().sampleIssues()
        sample = samples.issuesOf("th_chennai")[0]
        // Going through a string gives each test its own mutable copy of the manifest.
        manifest = JSONObject(samples.manifest(sample).toString())
    }

    private fun issue() = Issue("1", "http://h/issues/1/OPS/cciobjects.json", manifest, "issues/1/")

    @Test
    fun articlesReadGroupByGroupAndContinuedPartsLeadToTheirOrigin() {
        // Adds a continuation article whose JumpOriginArticleId is a1's id; sample.articleId maps
        // the short name to the manifest's id.
        manifest.getJSONArray("articles").put(JSONObject("""{"id":"a1_cont","attributes":{"JumpOriginArticleId":"${sample.articleId("a1")}"}}"""))
        val issue = issue()

        val model = issue.cciArticleJsonModel
        assertEquals(listOf("News", "Business", "Sport"), model.groupNames)
        // Index 4 is the fifth article in reading order, a5.
        assertEquals(sample.articleId("a5"), model.getCCIArticleModelByIndex(4).id)
        // a6 is in group 2, the third group, Sport.
        assertEquals(2, model.getGroupPosByArticleId(sample.articleId("a6")))
        assertEquals(listOf("a1", "a2").map(sample::articleId), issue.pages[0].articles.map { it.id })
        assertEquals(6, issue.articles.size)
        // The continuation is left out of the readable articles (still six) and of getArticle;
        // only its origin resolves, and making it current throws ContentNotFoundException.
        assertNull(issue.getArticle("a1_cont"))
        assertEquals(sample.articleId("a1"), issue.getJumpOriginArticleId("a1_cont"))
        assertTrue(runCatching { issue.setCurrentArticle("a1_cont") }.exceptionOrNull() is ContentNotFoundException)
    }

    @Test
    fun anIssueWhoseFirstPageHasNoArticlesStillGetsADownloadQueue() {
        // The first page gets an empty articles list.
        manifest.getJSONArray("pages").getJSONObject(0).put("articles", JSONArray())

        assertNotNull(DownloadQueue(issue()).nextFileName())
    }

    @Test
    fun interstitialsFollowEveryFrequencyPagesAndLandscapeColumnsPairPagesAfterTheFirst() {
        manifest.getJSONObject("issue").put("interstitialsFrequency", 2)
        val issue = issue()
        // Maps each page index to the left page of its landscape pair: p1 stands alone (0), p2 and
        // p3 pair (1, 1), and p4 starts the next pair (3).
        assertEquals(listOf(0, 1, 1, 3), (0..3).map { issue.getLeftIndexForReplicaColumn(it) })

        issue.setInterstitialString("placement")
        // With a frequency of 2, an interstitial page goes in after p2.
        issue.resetPageSpansWithInterstitials(Configuration.ORIENTATION_PORTRAIT)

        assertEquals(listOf("p1", "p2", "interstitial_2", "p3", "p4"), issue.pages.map { it.id })
        assertTrue(issue.isInterstitialPage(2))
        assertEquals("", issue.portraitPageFiles[2])
        assertEquals(5, issue.spans.size)
        // The interstitial at index 2 is its own left page, and p3 and p4, now at 3 and 4, pair
        // under 3.
        assertEquals("an interstitial stands alone", listOf(0, 1, 2, 3, 3), (0..4).map { issue.getLeftIndexForReplicaColumn(it) })
    }
}
