package com.pelbevan.thehindu.android.app.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.ReaderEventsClass
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.model.Issue
import com.valtalia.enews.util.AnalyticsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The Favourites tab on the home screen, against the content server's favourites service (a new user has none). */
// Native graphics: in the legacy mode the home screen's Material shapes take seconds to draw.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest {
    private val fixture = TabsFixture()

    @Before
    fun setUp() = fixture.setUp()

    @After
    fun tearDown() = fixture.tearDown()

    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map {
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Bookmarks the article as the article screen does: its bookmark click reaches ReaderEventsClass,
     * which adds the article to the user's favourites on the server.
     */
    private fun bookmark(issue: Issue, articleId: String) {
        val added = logged("FAV").count { it == "SUCCESS" } + 1
        AnalyticsHelper.reportArticleEvent(
            CCIEventContextEnum.CCIEventContextEmbedKitArticleView, CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick,
            issue.getArticle(articleId), issue, -1.0f, emptyMap(), fixture.app, "00:00:00"
        )
        waitUntil("$articleId added") { logged("FAV").count { it == "SUCCESS" } == added }
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun theTabListsTheFavouritesAddedAndDeletesOneThereAndInTheLocalBookmarks() {
        fixture.signIn()
        fixture.prefs.selectedEdition = "th_chennai"
        // The screens register ReaderEventsClass through EventClass; it keeps the first Application
        // it was given, an earlier test's one here: it gets this test's, as a new process would.
        EventClass.getInstance(fixture.app)
        ReaderEventsClass.contxt = fixture.app
        // The same article of the template in two editions' issues, and one more of the first.
        val international = fixture.sampleIssues("th_international")[0]
        val delhi = fixture.sampleIssues("th_delhi")[0]
        val internationalIssue = fixture.download(international)
        bookmark(internationalIssue, international.articleId("a3"))
        bookmark(fixture.download(delhi), delhi.articleId("a1"))
        bookmark(internationalIssue, international.articleId("a1"))
        // The reader had bookmarked one of them on this device.
        val bookmarks = BookmarkRepository(fixture.app)
        bookmarks.insertBookmarkData(BookmarkData(international.articleId("a3"), international.number, null, 1,
            System.currentTimeMillis(), "", "The Daily Example", international.title(), "Metro line extended", "", null))
        val home = fixture.home().get()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_favorites
        waitUntil("the favourites listed") {
            home.findViewById<RecyclerView>(R.id.article_list)?.findViewHolderForAdapterPosition(2) != null
        }
        val list = home.findViewById<RecyclerView>(R.id.article_list)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Harbour bridge opens to traffic", "Harbour bridge opens to traffic", "Metro line extended"),
            list.texts(R.id.title))
        assertEquals(listOf("International", "Delhi", "International"), list.texts(R.id.edition))
        assertEquals(listOf(international.title(), delhi.title(), international.title()), list.texts(R.id.date))

        // A tap opens the article's page of its own issue.
        listOf(international to "th_international", delhi to "th_delhi").forEachIndexed { row, (sample, edition) ->
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            val page = shadowOf(home).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component?.className)
            assertTrue(page.getStringExtra("URL")!!
                .endsWith("/ccidist-ws/th/$edition/issues/${sample.number}/OPS/${sample.articleId("a1")}.xhtml"))
        }

        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("the list reloaded") { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("International", "Delhi"), list.texts(R.id.edition))
        assertTrue(bookmarks.getBookmarkById(international.articleId("a3")).isEmpty())
    }

    @Test
    fun signedOutTheServerRefusesAndTheTabSaysThereAreNone() {
        fixture.prefs.selectedEdition = "th_chennai"
        val home = fixture.home().get()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_favorites

        waitUntil("the empty view") { home.findViewById<View>(R.id.noData)?.visibility == View.VISIBLE }
        assertEquals(0, home.findViewById<RecyclerView>(R.id.article_list).adapter!!.itemCount)
    }
}
