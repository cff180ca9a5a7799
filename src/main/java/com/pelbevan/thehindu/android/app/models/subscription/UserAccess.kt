/*
 * Holds one access record read from JSON by Gson, tying a user and a resource to a term, with
 * start and expiry values and grant and revoke flags.
 */
package com.pelbevan.thehindu.android.app.models.subscription

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an instance can be built with no arguments; resource, user and
 * term start as new objects, not null.
 */
data class UserAccess(

    @SerializedName("access_id") var accessId: String? = null,
    @SerializedName("parent_access_id") var parentAccessId: String? = null,
    @SerializedName("granted") var granted: Boolean? = null,
    @SerializedName("resource") var resource: Resource? = Resource(),
    @SerializedName("user") var user: User? = User(),
    @SerializedName("expire_date") var expireDate: Int? = null,
    @SerializedName("start_date") var startDate: Int? = null,
    @SerializedName("can_revoke_access") var canRevokeAccess: Boolean? = null,
    @SerializedName("term") var term: Term? = Term()

)
