/*
 * Describes one access record as Gson reads it from JSON, with resource, user and term parsed as
 * nested objects.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A start_date outside the Int range makes Gson fail when parsing this object.
 */
data class AccessModel(
    @SerializedName("access_id")
    val access_id: String,
    @SerializedName("parent_access_id")
    val parent_access_id: String,
    @SerializedName("granted")
    val granted: Boolean,
    @SerializedName("resource")
    val resource: Resource,
    @SerializedName("user")
    val user: User,
    @SerializedName("start_date")
    val start_date: Int,
    @SerializedName("can_revoke_access")
    val can_revoke_access: Boolean,
    @SerializedName("term")
    val term: Term
)
