package com.pelbevan.thehindu.android.app.models

import com.google.gson.annotations.SerializedName

/** The user an access belongs to, as the access JSON gives it; every key may be missing. */
data class UserAnon(
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("last_name") var lastName: String? = null,
    @SerializedName("personal_name") var personalName: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("uid") var uid: String? = null,
    @SerializedName("image1") var image1: String? = null,
    @SerializedName("create_date") var createDate: Int? = null
)
