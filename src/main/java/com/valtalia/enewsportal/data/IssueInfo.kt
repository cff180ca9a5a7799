package com.valtalia.enewsportal.data

/** An issue in a publication's listing: its title, covers, and url, the issue's base the reader downloads. */
data class IssueInfo(
    val title: String,
    val coverImageSmallUri: String?,
    val coverImageUri: String?,
    val coverImageThumbnailUri: String?,
    val url: String
)
