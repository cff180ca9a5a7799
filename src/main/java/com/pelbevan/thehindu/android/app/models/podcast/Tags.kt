/*
 * Gson-mapped podcast tag with a name and two link strings, each left null when missing from the
 * JSON.
 */
package com.pelbevan.thehindu.android.app.models.podcast

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Tags (

    @SerializedName("name"   ) var name   : String? = null,
    @SerializedName("url"    ) var url    : String? = null,
    @SerializedName("appurl" ) var appurl : String? = null

) : Serializable
