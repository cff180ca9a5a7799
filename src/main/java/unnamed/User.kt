/*
 * Maps one user profile JSON object through Gson, with each annotation naming the key to read.
 * Absent keys leave fields null or zero.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("first_name")val first_name : String,
    @SerializedName("last_name")val last_name: String,
    @SerializedName("personal_name")val personal_name : String,
    @SerializedName("email")val email : String,
    @SerializedName("uid")val uid : String,
    @SerializedName("image1")val image1 : String,
    @SerializedName("create_date")val create_date : Int
)
