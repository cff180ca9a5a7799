/*
 * Two constants, SELECT and VIEW, for how bookmarks are shown.
 */
package com.valtalia.bookmark

enum class BookmarkSelectionType {
    SELECT, VIEW
}
