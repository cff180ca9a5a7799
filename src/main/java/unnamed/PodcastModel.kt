/*
 * Has the same JSON shape as EditionsModel, so a podcast feed parses into the same Issues and
 * Android entries.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PodcastModel(
    @SerializedName("organizationTitle")
    val organizationTitle: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("issues")
    val issues: Issues
)
