package com.valtalia.bookmark.view

import com.valtalia.bookmark.data.BookmarkData

/** The screen hosting the bookmark list: opens a chosen bookmark, shows or hides selection mode. */
interface OnBookmarkListener {
    fun onBookmarkClicked(item: BookmarkData)

    fun shouldShowBookmarkSelectionView(shouldShow: Boolean)
}
