package com.valtalia.bookmark.repo

import com.valtalia.bookmark.BookmarkDatabase
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.data.BookmarkWrapper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BookmarkRepositoryTest {

    private val repo = BookmarkRepository(RuntimeEnvironment.getApplication())

    @After
    fun closeDatabase() = resetBookmarkDatabase()

    @Test
    fun savedBookmarksAreListedByDateThenByPublicationAndDeletingOneRemovesIt() {
        // Bookmarked the same day: an article of Chennai's 2 May issue at 10:00, page 5 of Delhi's 3 May issue at 11:00.
        repo.insertBookmarkData(sampleArticle(at(2024, 5, 3, 10)))
        repo.insertBookmarkData(samplePage(at(2024, 5, 3, 11)))

        repo.getBookmarkWrapperList()
        // One header for the day, its bookmarks by issue date.
        awaitRows(listOf("head:03-05-2024", "item:a1", "item:p5"))

        repo.getNewBookmarkListOrderByPublicationName()
        // Newest bookmark's publication first, each with its issue header.
        awaitRows(listOf("pub:Delhi", "head:03 May 2024", "item:p5", "pub:Chennai", "head:02 May 2024", "item:a1"))

        repo.deleteBookmarkData(repo.getBookmarkById("p5").single())
        // Still by publication after the change: the date ordering's collector is gone.
        awaitRows(listOf("pub:Chennai", "head:02 May 2024", "item:a1"))
    }

    private fun awaitRows(expected: List<String>) {
        val rows = runBlocking {
            withTimeoutOrNull(5_000) { repo.bookmarkFlow.map { it.map(::row) }.first { it == expected } }
        } ?: repo.bookmarkFlow.value.map(::row)
        assertEquals(expected, rows)
    }

    private fun row(w: BookmarkWrapper) = when {
        w.shouldShowPubName -> "pub:${w.pubName}"
        w.isHeader -> "head:${w.dateString}"
        else -> "item:${w.data?.refId}"
    }
}

internal fun at(year: Int, month: Int, day: Int, hour: Int): Long =
    Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }.timeInMillis

internal fun sampleArticle(date: Long, thumbPath: String? = null) = BookmarkData(
    "a1", "chennai-0502", "http://localhost/chennai-0502/OPS/cciobjects.json", 1, date,
    "2024-05-02", "Chennai", "02 May 2024", "Rains lash the coast", "Chennai, 02 May 2024", thumbPath
)

internal fun samplePage(date: Long) = BookmarkData(
    "p5", "delhi-0503", "http://localhost/delhi-0503/OPS/cciobjects.json", 0, date,
    "2024-05-03", "Delhi", "03 May 2024", "5", "Delhi, 03 May 2024", null
)

/** Closes the singleton database and forgets it, so the next test opens its own. */
internal fun resetBookmarkDatabase() {
    val field = BookmarkDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as BookmarkDatabase?)?.close()
    field.set(null, null)
}
