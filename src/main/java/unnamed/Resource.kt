/*
 * Maps one resource JSON object onto Kotlin properties through Gson, with each annotation naming
 * the exact key to read. Term nests this class under its resource key.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this object without calling its constructor, so a key missing from the JSON leaves a
 * non-null String property null. The date fields are Int, so a value beyond 32 bits fails to
 * parse.
 */
data class Resource(
    @SerializedName("rid")val rid : String,
    @SerializedName("aid")val aid : String,
    @SerializedName("deleted")val deleted : Boolean,
    @SerializedName("disabled")val disabled : Boolean,
    @SerializedName("create_date")val create_date : Int,
    @SerializedName("update_date")val update_date : Int,
    @SerializedName("publish_date")val publish_date : Int,
    @SerializedName("name")val name : String,
    @SerializedName("description")val description : String,
    @SerializedName("image_url")val image_url : String,
    @SerializedName("type")val type : String,
    @SerializedName("type_label")val type_label : String,
    @SerializedName("purchase_url")val purchase_url : String,
    @SerializedName("resource_url")val resource_url : String,
    @SerializedName("external_id")val external_id : String,
    @SerializedName("is_fbia_resource")val is_fbia_resource : Boolean
)
