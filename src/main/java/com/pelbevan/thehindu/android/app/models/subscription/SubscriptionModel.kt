package com.pelbevan.thehindu.android.app.models.subscription

import com.google.gson.annotations.SerializedName

/** The answer to registering a store purchase as an external conversion: code 0 means success. */
data class SubscriptionModel(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("ts") var ts: Long? = null,
    @SerializedName("conversion") var conversion: Conversion? = null
)

data class Conversion(
    @SerializedName("user_access") var userAccess: UserAccess? = null,
    @SerializedName("term") var term: Term? = null
)
