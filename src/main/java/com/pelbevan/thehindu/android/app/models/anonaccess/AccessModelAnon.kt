/*
 * Data holder for one access record in the anonymous-access flow, filled by Gson through the
 * @SerializedName keys. It carries access and parent access ids, a granted flag, nested Resource,
 * User and Term objects, and start and expire dates as Int values.
 */
package com.pelbevan.thehindu.android.app.models.anonaccess

import com.pelbevan.thehindu.android.app.models.subscription.Resource
import com.pelbevan.thehindu.android.app.models.subscription.Term
import com.pelbevan.thehindu.android.app.models.subscription.User
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor, and any key
 * missing from the JSON keeps its default: null for scalars, fresh Resource, User and Term
 * instances for the nested objects.
 */
data class AccessModelAnon(

    @SerializedName("access_id")
    var accessId: String? = null,
    @SerializedName("parent_access_id")
    var parentAccessId: String? = null,

    @SerializedName("granted")
    var granted: Boolean? = null,

    @SerializedName("resource")
    var resource: Resource? = Resource(),

    @SerializedName("user")
    var user: User? = User(),

    @SerializedName("expire_date")
    var expireDate: Int? = null,

    @SerializedName("start_date")
    var startDate: Int? = null,

    @SerializedName("can_revoke_access")
    var canRevokeAccess: Boolean? = null,

    @SerializedName("term")
    var term: Term? = Term()
)
