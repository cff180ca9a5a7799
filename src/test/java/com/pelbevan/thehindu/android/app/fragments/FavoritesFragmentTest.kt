package com.pelbevan.thehindu.android.app.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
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

/** The Favourites tab on the home screen, against the content server's favourites service. */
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

    @Test
    fun theTabListsTheServersFavouritesAndDeletesOneThereAndInTheLocalBookmarks() {
        fixture.signIn()
        fixture.prefs.selectedEdition = "th_chennai"
        // The reader had bookmarked one of them on this device.
        val delhi = fixture.sampleIssues("th_delhi")[1]
        val bookmarks = BookmarkRepository(fixture.app)
        bookmarks.insertBookmarkData(BookmarkData("a3", delhi.number, null, 1, System.currentTimeMillis(), "",
            "The Daily Example", delhi.title(), "Metro line extended", "", null))
        val home = fixture.home().get()

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_favorites
        waitUntil("the favourites listed") {
            home.findViewById<RecyclerView>(R.id.article_list)?.findViewHolderForAdapterPosition(2) != null
        }
        val list = home.findViewById<RecyclerView>(R.id.article_list)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Harbour bridge opens to traffic", "Metro line extended"), list.texts(R.id.title).take(2))
        assertEquals(listOf("Chennai", "Delhi", "International"), list.texts(R.id.edition))
        assertEquals(delhi.title(), list.texts(R.id.date)[1])

        // A tap opens the article's page of its issue.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val page = shadowOf(home).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertTrue(page.getStringExtra("URL")!!.endsWith("/ccidist-ws/th/th_delhi/issues/${delhi.number}/OPS/a3.xhtml"))

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("the list reloaded") { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("Chennai", "International"), list.texts(R.id.edition))
        assertTrue(bookmarks.getBookmarkById("a3").isEmpty())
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
