/*
 * Holds one block of ArticleDetailsModel's content list: a type string with its value, both
 * nullable.
 */
package com.pelbevan.thehindu.android.app.models.podcast

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Content(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("value")
    var value: String? = null
) : Serializable
