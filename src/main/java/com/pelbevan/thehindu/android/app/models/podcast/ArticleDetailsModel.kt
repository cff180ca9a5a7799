/*
 * Holds one article's details as parsed by Gson. Each property is bound to its JSON key by
 * @SerializedName, so wire keys such as presentationtype, islive and timetoread keep their exact
 * spelling. Scalar fields are nullable and start as null. The image, author, tags and content
 * lists hold nested models and start empty. relatedArticles starts empty and holds plain strings.
 */
package com.pelbevan.thehindu.android.app.models.podcast

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can use
 * it to build an instance, and any key the JSON omits keeps its default.
 */
data class ArticleDetailsModel(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("leadText")
    var leadText: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("presentationtype")
    var presentationtype: String? = null,
    @SerializedName("publishedDate")
    var publishedDate: String? = null,
    @SerializedName("updatedDate")
    var updatedDate: String? = null,
    @SerializedName("homeSection")
    var homeSection: String? = null,
    @SerializedName("homeSectionUrl")
    var homeSectionUrl: String? = null,
    @SerializedName("isPaywall")
    var isPaywall: Boolean? = null,
    @SerializedName("islive")
    var islive: Boolean? = null,
    @SerializedName("dateline")
    var dateline: String? = null,
    @SerializedName("kicker")
    var kicker: String? = null,
    @SerializedName("timetoread")
    var timetoread: String? = null,
    @SerializedName("matchid")
    var matchid: String? = null,
    @SerializedName("language")
    var language: String? = null,
    @SerializedName("image")
    var image: ArrayList<Image> = arrayListOf(),
    @SerializedName("author")
    var author: ArrayList<Author> = arrayListOf(),
    @SerializedName("tags")
    var tags: ArrayList<Tags> = arrayListOf(),
    @SerializedName("content")
    var content: ArrayList<Content> = arrayListOf(),
    @SerializedName("webview")
    var webview: String? = null,
    @SerializedName("relatedArticles")
    var relatedArticles: ArrayList<String> = arrayListOf()

) : Serializable
