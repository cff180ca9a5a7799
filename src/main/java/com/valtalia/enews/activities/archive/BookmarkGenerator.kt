package com.valtalia.enews.activities.archive

/** A screen that can bookmark (or un-bookmark) the page or article it shows. */
interface BookmarkGenerator {
    fun generateBookmark()
}
