package com.pelbevan.thehindu.android.app.models

import com.google.gson.annotations.SerializedName

/** A paywall resource as the access JSON gives it; every key may be missing. */
data class ResourceAnon(
    @SerializedName("rid") var rid: String? = null,
    @SerializedName("aid") var aid: String? = null,
    @SerializedName("deleted") var deleted: Boolean? = null,
    @SerializedName("disabled") var disabled: Boolean? = null,
    @SerializedName("create_date") var createDate: Int? = null,
    @SerializedName("update_date") var updateDate: Int? = null,
    @SerializedName("publish_date") var publishDate: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("type_label") var typeLabel: String? = null,
    @SerializedName("purchase_url") var purchaseUrl: String? = null,
    @SerializedName("resource_url") var resourceUrl: String? = null,
    @SerializedName("external_id") var externalId: String? = null,
    @SerializedName("is_fbia_resource") var isFbiaResource: Boolean? = null
)
