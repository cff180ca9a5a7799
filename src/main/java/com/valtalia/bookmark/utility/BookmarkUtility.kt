package com.valtalia.bookmark.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.valtalia.bookmark.R
import com.valtalia.bookmark.data.BookmarkData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BookmarkUtility {

    /** Type 0 in [BookmarkData.getType] is a page (Bookmark.Type.PAGE). */
    private const val TYPE_PAGE = 0

    /** [millis] formatted with [pattern] in the device's time zone; null for a bad pattern. */
    fun convertMillisecIntoDate(millis: Long, pattern: String): String? =
        try {
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
        } catch (e: IllegalArgumentException) {
            null
        }

    /**
     * The row title: "Page <title>" for a page bookmark (its title is the page name), the
     * article's own title otherwise. Empty for no data.
     */
    fun getTitleByType(data: BookmarkData?, context: Context): String =
        when {
            data == null -> ""
            data.type == TYPE_PAGE -> context.getString(R.string.bookmark_page_title, data.title ?: "")
            else -> data.title ?: ""
        }

    /** Decodes the thumbnail at [path] off the main thread; null when it is missing or unreadable. */
    suspend fun getImageBitmapFromFile(path: String): Bitmap? = withContext(Dispatchers.IO) {
        if (File(path).isFile) BitmapFactory.decodeFile(path) else null
    }
}
