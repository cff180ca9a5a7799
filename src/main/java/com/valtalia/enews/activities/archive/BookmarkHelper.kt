package com.valtalia.enews.activities.archive

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.util.DisplayUtil
import java.io.File

/**
 * Builds, saves, finds and deletes the bookmarks of the reader and the article view. A bookmark's
 * thumbnail is a snapshot of the view shown when it was prepared: it waits in the cache until the
 * bookmark is saved, then lives in files/bookmarks/ as long as the bookmark does, so it outlives the
 * issue's own files.
 */
class BookmarkHelper {

    companion object {

        private const val THUMB_DIR = "bookmarks"
        private const val THUMB_WIDTH = 240

        /**
         * A new, unsaved bookmark of the page or article [contentId] of [issue], made now, with a
         * snapshot of [view] as its thumbnail.
         */
        @JvmStatic
        fun prepareBookmarkData(view: View, issue: Issue, contentId: String, type: Bookmark.Type): BookmarkData {
            val now = System.currentTimeMillis()
            val title = if (type == Bookmark.Type.PAGE) {
                issue.getPageById(contentId)?.let { page -> page.pageNo?.takeIf { it.isNotEmpty() } ?: page.name }
            } else {
                issue.getArticle(contentId)?.let { article -> article.header ?: article.name }
            }
            val subTitle = listOf(issue.publicationName, issue.issueName).filter { !it.isNullOrEmpty() }.joinToString(", ")
            return BookmarkData(
                contentId, issue.id, issue.cciObjectsJsonUrl, type.ordinal, now, issue.date,
                issue.publicationName, issue.issueName, title ?: "", subTitle,
                writeThumbnail(view, File(view.context.cacheDir, THUMB_DIR), "${issue.id}_${contentId}_$now.jpg")
            )
        }

        internal fun checkIfAlreadyBookmarked(repository: BookmarkRepository, refId: String): Boolean =
            repository.getBookmarkById(refId).isNotEmpty()

        /** The stored bookmark of [refId] (the newest if there are several), or null. */
        internal fun getBookmarkData(repository: BookmarkRepository, refId: String): BookmarkData? =
            repository.getBookmarkById(refId).firstOrNull()

        /** Stores [data]; a thumbnail still in the cache moves to the bookmarks' own folder first. */
        internal fun saveBookmarkData(repository: BookmarkRepository, data: BookmarkData) {
            data.thumbPath?.let { path -> data.thumbPath = keepThumbnail(repository.context, File(path)) }
            repository.insertBookmarkData(data)
        }

        /** Deletes [data] and its thumbnail; null deletes nothing. */
        internal fun deleteBookmark(repository: BookmarkRepository, data: BookmarkData?) {
            data ?: return
            repository.deleteBookmarkData(data)
            data.thumbPath?.let { File(it).delete() }
        }

        private fun writeThumbnail(view: View, dir: File, name: String): String? {
            val snapshot = DisplayUtil.takeViewSnapShot(view)
            val height = (snapshot.height.toLong() * THUMB_WIDTH / snapshot.width).toInt().coerceAtLeast(1)
            val thumb = Bitmap.createScaledBitmap(snapshot, THUMB_WIDTH, height, true)
            if (!dir.isDirectory && !dir.mkdirs()) return null
            val file = File(dir, name)
            return try {
                file.outputStream().use { thumb.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                file.path
            } catch (e: java.io.IOException) {
                null
            }
        }

        private fun keepThumbnail(context: Context, file: File): String? {
            val dir = File(context.filesDir, THUMB_DIR)
            if (file.parentFile == dir) return file.path
            val kept = File(dir, file.name)
            return if ((dir.isDirectory || dir.mkdirs()) && file.renameTo(kept)) kept.path else null
        }
    }
}
