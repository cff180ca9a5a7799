/*
 * Describes one Android issue entry as Gson reads it from JSON: page count, cover image variants,
 * reader and public links, and publish details.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The date fields stay raw strings for callers to parse, while published is read as an Int; Gson
 * leaves any absent key null despite the non-null types.
 */
data class Android(
    @SerializedName("pageCount")
    val pageCount: Int,
    @SerializedName("downloadPagesUrl")
    val downloadPagesUrl: String,
    @SerializedName("coverImageSmallUri")
    val coverImageSmallUri: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("coverImageUri")
    val coverImageUri: String,
    @SerializedName("published")
    val published: Int,
    @SerializedName("updatedDate")
    val updatedDate: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("coverImageThumbnailUri")
    val coverImageThumbnailUri: String,
    @SerializedName("publicUrl")
    val publicUrl: String,
    @SerializedName("readerUrl")
    val readerUrl: String,
    @SerializedName("publishedDate")
    val publishedDate: String
)
