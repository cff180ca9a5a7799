/*
 * Gson-mapped podcast image; every field defaults to null when its JSON key is absent, and
 * Serializable allows Java serialization.
 */
package com.pelbevan.thehindu.android.app.models.podcast

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Image (

    @SerializedName("url"          ) var url          : String? = null,
    @SerializedName("caption"      ) var caption      : String? = null,
    @SerializedName("photographer" ) var photographer : String? = null

) : Serializable
