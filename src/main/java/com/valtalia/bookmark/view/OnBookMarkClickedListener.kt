package com.valtalia.bookmark.view

import com.valtalia.bookmark.data.BookmarkWrapper

/** Told by [BookmarkAdapter] when a bookmark row is tapped, with its adapter position. */
interface OnBookMarkClickedListener {
    fun onBookmarkClicked(item: BookmarkWrapper, position: Int)
}
