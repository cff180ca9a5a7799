/*
 * Holds one entry of ArticleDetailsModel's author list: a name, an imageUrl and an appurl, each
 * nullable.
 */
package com.pelbevan.thehindu.android.app.models.podcast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Author(

    @SerializedName("name")
    var name: String? = null,
    @SerializedName("imageUrl")
    var imageUrl: String? = null,
    @SerializedName("appurl")
    var appurl: String? = null

) : Serializable
