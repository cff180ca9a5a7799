package com.pelbevan.thehindu.android.app.models

import com.google.gson.annotations.SerializedName

/** A subscription term as the access JSON gives it; every key may be missing. */
data class TermAnon(
    @SerializedName("aid") var aid: String? = null,
    @SerializedName("term_id") var termId: String? = null,
    @SerializedName("resource") var resource: ResourceAnon? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("type_name") var typeName: String? = null,
    @SerializedName("create_date") var createDate: Int? = null,
    @SerializedName("update_date") var updateDate: Int? = null,
    @SerializedName("shared_account_count") var sharedAccountCount: String? = null,
    @SerializedName("shared_redemption_url") var sharedRedemptionUrl: String? = null
)
