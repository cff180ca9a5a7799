/*
 * Checks BookmarkRepository through the BookmarkHelper calls the reader makes. Two bookmarks are
 * saved from two sample issues, each ordering of bookmarkFlow is requested and awaited, and then
 * one bookmark is deleted. awaitRows turns each BookmarkWrapper into a short string with row() and
 * waits up to 5 s for the flow to emit the expected list. After each test, resetBookmarkDatabase
 * closes the singleton database and clears it through reflection.
 */
package com.valtalia.bookmark.repo

import android.view.View
import com.valtalia.bookmark.BookmarkDatabase
import com.valtalia.bookmark.data.BookmarkWrapper
import com.valtalia.enews.activities.archive.BookmarkHelper
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.util.FileManager
import contentserver.ContentServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BookmarkRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repo = BookmarkRepository(app)

    @After
    fun closeDatabase() = resetBookmarkDatabase()

    @Test
    fun bookmarksSavedFromTheReaderAreListedByDateThenByPublicationAndDeletingOneRemovesIt() {
        FileManager.getInstance().initialize(app)
        // The server is never started here; only its sample issues are used, to build the
        // manifests.
        val samples = ContentServer().sampleIssues()
        val a1 = samples.issuesOf("th_chennai")[0].articleId("a1")
        // The first two Chennai samples, named newer and older in the order issuesOf returns them.
        // Each Issue gets a localhost cciobjects URL and the folder issues/<number>/.
        val (newer, older) = samples.issuesOf("th_chennai").take(2).map {
            Issue(it.number, "http://localhost/${it.number}/OPS/cciobjects.json", JSONObject(samples.manifest(it).toString()), "issues/${it.number}/")
        }
        // As the article view saves one (article a1 of the newer issue), then the page view (page p2 of the older).
        val article = BookmarkHelper.prepareBookmarkData(View(app), newer, a1, Bookmark.Type.ARTICLE)
        BookmarkHelper.saveBookmarkData(repo, article)
        // Makes the page bookmark's save come a few milliseconds after the article's, because the
        // publication ordering puts the newest bookmark first.
        Thread.sleep(5)
        BookmarkHelper.saveBookmarkData(repo, BookmarkHelper.prepareBookmarkData(View(app), older, "p2", Bookmark.Type.PAGE))
        assertTrue(BookmarkHelper.checkIfAlreadyBookmarked(repo, a1))
        // The stored thumbnail lives under filesDir/bookmarks. It is kept as a File so its removal
        // can be checked after the delete.
        val storedThumb = File(BookmarkHelper.getBookmarkData(repo, "p2")!!.thumbPath!!)
        assertEquals(File(app.filesDir, "bookmarks"), storedThumb.parentFile)

        // The result arrives through bookmarkFlow rather than as a return value, so it is awaited.
        repo.getBookmarkWrapperList()
        // Today's header, then its bookmarks by issue date.
        awaitRows(listOf("head:" + SimpleDateFormat("dd-MM-yyyy").format(Date()), "item:p2", "item:$a1"))

        repo.getNewBookmarkListOrderByPublicationName()
        // The publication, then its issues, newest bookmark first.
        val pub = newer.publicationName
        awaitRows(listOf("pub:$pub", "head:${older.issueName}", "item:p2", "head:${newer.issueName}", "item:$a1"))

        BookmarkHelper.deleteBookmark(repo, BookmarkHelper.getBookmarkData(repo, "p2"))
        assertFalse(BookmarkHelper.checkIfAlreadyBookmarked(repo, "p2"))
        // Deleting a bookmark also removes its thumbnail file.
        assertFalse(storedThumb.exists())
        // Still by publication after the change: the date ordering's collector is gone.
        awaitRows(listOf("pub:$pub", "head:${newer.issueName}", "item:$a1"))
    }

    /**
     * Waits for the first emission equal to expected. If 5 s pass, it falls back to the flow's
     * current value, so the assertion shows the actual rows instead of only a timeout.
     */
    private fun awaitRows(expected: List<String>) {
        val rows = runBlocking {
            withTimeoutOrNull(5_000) { repo.bookmarkFlow.map { it.map(::row) }.first { it == expected } }
        } ?: repo.bookmarkFlow.value.map(::row)
        assertEquals(expected, rows)
    }

    /**
     * The order of the branches matters: a wrapper flagged both shouldShowPubName and isHeader
     * becomes "pub:…".
     */
    private fun row(w: BookmarkWrapper) = when {
        w.shouldShowPubName -> "pub:${w.pubName}"
        w.isHeader -> "head:${w.dateString}"
        else -> "item:${w.data?.refId}"
    }
}

/** Closes the singleton database and forgets it, so the next test opens its own. */
internal fun resetBookmarkDatabase() {
    // INSTANCE is private and static, so it is read and cleared by reflection; a null instance is
    // skipped without closing.
    val field = BookmarkDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as BookmarkDatabase?)?.close()
    field.set(null, null)
}
