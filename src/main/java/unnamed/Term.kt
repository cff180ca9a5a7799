/*
 * Maps one term JSON object through Gson and decodes the nested resource object with Resource's
 * own key mappings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * shared_account_count is held as a String rather than a number. As with Resource, keys missing
 * from the JSON leave fields null despite their non-null types.
 */
data class Term(
    @SerializedName("aid")val aid : String,
    @SerializedName("term_id")val term_id : String,
    @SerializedName("resource")val resource : Resource,
    @SerializedName("name")val name : String,
    @SerializedName("description")val description : String,
    @SerializedName("type")val type : String,
    @SerializedName("type_name")val type_name : String,
    @SerializedName("create_date")val create_date : Int,
    @SerializedName("update_date")val update_date : Int,
    @SerializedName("shared_account_count")val shared_account_count : String,
    @SerializedName("shared_redemption_url")val shared_redemption_url : String
)
