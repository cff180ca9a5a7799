/*
 * Describes one JSON edition listing whose issues object wraps its Android entries, mapped by
 * Gson.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class EditionsModel(
    @SerializedName("organizationTitle")
    val organizationTitle: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("issues")
    val issues: Issues
)
