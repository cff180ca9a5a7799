package com.valtalia.bookmark.data

/**
 * A list row that is either a header or a bookmark. Fields that don't apply may be null.
 */
data class BookmarkWrapper(
        val isHeader: Boolean,
        val dateString: String?,
        val data: BookmarkData?,
        var shouldShowPubName: Boolean = false,
        var pubName: String = "",
        var isSelected: Boolean = false,
        var isSelectionEnabled: Boolean = false
) {
    /** The repository's row form: a parent is a header; a date row that is no parent names a publication. */
    constructor(isParent: Boolean, parentDate: String?, bookmarkData: BookmarkData?, isDate: Boolean, publicationName: String = "") :
            this(isHeader = isParent, dateString = parentDate, data = bookmarkData, shouldShowPubName = isDate && !isParent, pubName = publicationName)
}
