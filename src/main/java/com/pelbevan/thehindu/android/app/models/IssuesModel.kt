package com.pelbevan.thehindu.android.app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One item of a publication's "issues.android" list, with the publication's id put in as "id".
 * Serializable because lists of it travel as an intent extra. Gson fills the fields without
 * calling the constructor.
 */
data class IssuesModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("pageCount")
    val pageCount: Int,
    @SerializedName("downloadPagesUrl")
    val downloadPagesUrl: String?,
    @SerializedName("coverImageSmallUri")
    val coverImageSmallUri: String?,
    @SerializedName("os")
    val os: String?,
    @SerializedName("coverImageUri")
    val coverImageUri: String?,
    @SerializedName("published")
    val published: Int,
    @SerializedName("updatedDate")
    val updatedDate: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("coverImageThumbnailUri")
    val coverImageThumbnailUri: String?,
    @SerializedName("publicUrl")
    val publicUrl: String?,
    @SerializedName("readerUrl")
    val readerUrl: String?,
    @SerializedName("publishedDate")
    val publishedDate: String
) : Serializable
