/*
 * Data holder for one article record, filled by Gson through the @SerializedName keys. It holds
 * publication, issue, page and organization ids, headline and content text as string lists,
 * thumbnail and photo references, a status, issue and update dates kept as strings, and a Long
 * version number.
 */
package com.pelbevan.thehindu.android.app.models.articles

import com.google.gson.annotations.SerializedName

/**
 * The two lists default to empty and are typed non-null, but Gson writes fields by reflection, so
 * an explicit JSON null for articleheadline or CONTENT can still leave them null at runtime.
 */
data class ArticleDetailModel(

    @SerializedName("publication_name")
    var publicationName: String? = null,
    @SerializedName("issue_id")
    var issueId: String? = null,
    @SerializedName("os")
    var os: String? = null,
    @SerializedName("layoutdesk")
    var layoutdesk: String? = null,
    @SerializedName("article_id")
    var articleId: String? = null,
    @SerializedName("publication_id")
    var publicationId: String? = null,
    @SerializedName("articleheadline")
    var articleheadline: ArrayList<String> = arrayListOf(),
    @SerializedName("pagethumbnail")
    var pagethumbnail: String? = null,
    @SerializedName("issue_name")
    var issueName: String? = null,
    @SerializedName("issue_date")
    var issueDate: String? = null,
    @SerializedName("pageno")
    var pageno: String? = null,
    @SerializedName("articlephoto")
    var articlephoto: String? = null,
    @SerializedName("organization_id")
    var organizationId: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("CONTENT")
    var CONTENT: ArrayList<String> = arrayListOf(),
    @SerializedName("updated_date")
    var updatedDate: String? = null,
    @SerializedName("articlefilename")
    var articlefilename: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("_version_")
    var Version_: Long? = null

)
