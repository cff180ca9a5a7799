/*
 * Gson reads the android array into this list, so an empty array gives an empty list.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Issues(
    @SerializedName("android")
    val android: List<Android>
)
