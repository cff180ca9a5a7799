/*
 * Builds the JSON envelope strings that the purchase module hands back to its caller: a success
 * has "error" set to null and the payload under "data", and a failure has "data" set to null and
 * "error" set to an object with "domain", "code" and "description". Parsers turn incoming JSON
 * text into values or string lists. Converters turn billing library Purchase and SkuDetails
 * objects into nested JSON tagged with a "store" name. When building an envelope throws
 * JSONException, each method falls back to jsonErrorFromJSONException, which builds the text by
 * concatenation instead of through JSONObject.
 */
package com.valtalia.enews.purchase

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

@Deprecated(message = "Entire module is deprecated. Will get removed in later releases.")
object Util {

    /**
     * The text must hold a JSON object. Malformed text yields an error envelope carrying the
     * parser's message. Only JSONException is caught, so a valid non-object value such as an array
     * fails at the cast instead of producing an envelope.
     */
    fun jsonFromOriginalJson(data: String): String {
        val ret = JSONObject()
        try {
            val d = JSONTokener(data).nextValue() as JSONObject
            ret.put("error", JSONObject.NULL)
            ret.put("data", d)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonFromDataString", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }

    /**
     * Accepts any JSON value, so "[1,2]" becomes {"error":null,"data":[1,2]}.
     */
    fun jsonFromJsonString(data: String): String {
        val ret = JSONObject()
        try {
            val d = JSONTokener(data).nextValue()
            ret.put("error", JSONObject.NULL)
            ret.put("data", d)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonFromDataString", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }

    @Throws(JSONException::class)
    fun listFromJsonString(json: String): List<String> {
        val jsonArray = JSONTokener(json).nextValue() as JSONArray
        val list = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray[i].toString())
        }
        return list
    }

    val TAG = "Util"
    /**
     * Written as the "store" value in the product and purchase payloads.
     */
    val GOOGLE_PLAY_STORE = "google_play_store"

    /**
     * Returns {"error":null,"data":null}.
     */
    fun jsonOK(): String {
        val ret = JSONObject()
        try {
            ret.put("error", JSONObject.NULL)
            ret.put("data", JSONObject.NULL)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonOK", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }

    fun jsonErrorFromResult(result: BillingResult): String {
        // A response code of 0, which the billing library uses for OK, appears as a null code
        // because jsonErrorFromString maps 0 to null.
        return jsonErrorFromString(result.responseCode, result.debugMessage)
    }

    fun jsonErrorFromException(exception: Exception): String {
        // The code is always null here. When the message is null, put drops the "description" key
        // entirely instead of writing null.
        return jsonErrorFromString(0, exception.message)
    }

    fun jsonErrorFromJSONException(e: JSONException): String {
        // Produces the same shape as jsonErrorFromString without calling put. JSONObject.quote
        // escapes the message and wraps it in quotes.
        return "{\"error\": " + "{\"domain\": null, \"code\": null, \"description\": " +
                JSONObject.quote(e.message) + "}, \"data\": null" + "}"
    }

    fun jsonErrorFromString(errCode: Int, errDescription: String?): String {
        val ret = JSONObject()
        val jsonError = JSONObject()
        try {
            jsonError.put("domain", JSONObject.NULL)
            // Code 0 means "no code": (7, "x") gives
            // {"error":{"domain":null,"code":7,"description":"x"},"data":null}.
            jsonError.put("code", if (errCode == 0) JSONObject.NULL else errCode)
            jsonError.put("description", errDescription)
            ret.put("error", jsonError)
            ret.put("data", JSONObject.NULL)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonErrorFromString", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }

    fun jsonErrorFromJsonErrorString(errCode: Int, jsonErrorString: String): String {
        val ret = JSONObject()
        val jsonError = JSONObject()
        try {
            jsonError.put("domain", JSONObject.NULL)
            jsonError.put("code", if (errCode == 0) JSONObject.NULL else errCode)
            // The description is stored as the parsed JSON value rather than as a string, so
            // '{"reason":"x"}' nests as an object. Malformed text falls to the catch and produces
            // the fallback envelope.
            val d = JSONTokener(jsonErrorString).nextValue()
            jsonError.put("description", d)
            ret.put("error", jsonError)
            ret.put("data", JSONObject.NULL)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonErrorFromString", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }

    @Deprecated("")
    @Throws(JSONException::class)
    fun skuDetailsToJsonObject(skuDetails: SkuDetails): JSONObject {
        // putOpt skips null values, so a missing field is left out instead of being written as
        // null.
        val jsonObject = JSONObject()
        jsonObject.putOpt("title", skuDetails.title)
        jsonObject.putOpt("price", skuDetails.price)
        jsonObject.putOpt("description", skuDetails.description)
        return jsonObject
    }

    /**
     * Formats epoch milliseconds in UTC to the second, with a literal Z. For example, 0 gives
     * "1970-01-01T00:00:00Z". A new formatter is created on each call, so no formatter state is
     * shared between calls.
     */
    fun toISOString(date: Long): String {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        df.timeZone = tz
        return df.format(Date(date))
    }

    @Deprecated("")
    fun jsonPurchasesFromPurchaseList(purchaseList: List<Purchase>?): String {
        try {
            // The result is the bare payload {"store":..., "products":{sku: purchase}}, with no
            // error/data envelope. The list must be non-null, and each purchase needs at least one
            // SKU.
            val productsJson = JSONObject()
            val dataJson = JSONObject()
            dataJson.putOpt("store", GOOGLE_PLAY_STORE)
            // The products object is attached before it is filled. It is the same object, so the
            // puts in the loop still appear in the output.
            dataJson.putOpt("products", productsJson)

            for (purchase in purchaseList!!) {
                val purchaseJson = purchaseToJSONObject(purchase)
                // The purchase token is kept out of the log
                Log.i(TAG, "purchase of " + purchase.skus[0])
                // Purchases are keyed by their first SKU, so a later purchase with the same first
                // SKU replaces an earlier one.
                productsJson.put(purchase.skus[0], purchaseJson)

            }
            return dataJson.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonFromDataString", je)
            return Util.jsonErrorFromJSONException(je)

        }

    }


    @Throws(JSONException::class)
    fun purchaseToJSONObject(purchase: Purchase): JSONObject {
        val ret = JSONObject()
        val jsonDetails = JSONObject()
        // Only the first SKU decides the type: "news_monthly" gives "subs" and "issue_42" gives
        // "inapp".
        val sku = purchase.skus[0]
        // Only monthly products are reported as subscriptions
        val type = if (sku.contains("monthly"))
            "subs"
        else
            "inapp"
        ret.putOpt("type", type)
        jsonDetails.putOpt("order_id", purchase.orderId)
        jsonDetails.putOpt("package_name", purchase.packageName)
        jsonDetails.putOpt("purchase_state", purchase.purchaseState)
        jsonDetails.putOpt("purchase_date", toISOString(purchase.purchaseTime))
        jsonDetails.putOpt("purchase_token", purchase.purchaseToken)
        // The result is {"type":..., "details":{order_id, package_name, purchase_state,
        // purchase_date, purchase_token}}. A null orderId is left out by putOpt.
        ret.putOpt("details", jsonDetails)

        return ret
    }

    @Deprecated("")
    fun jsonSkuDetailsFromSkuDetailsList(skuDetailsList: List<SkuDetails>?, skuListForQuery: List<String>): String {
        try {
            val ret = JSONObject()

            val invalid_products = ArrayList<String>()
            // Every queried SKU with no matching details is reported as invalid. For a query
            // ["a","b"] with details only for "a", the invalid list is ["b"] and products holds
            // only "a".
            for (sku in skuListForQuery) {
                if (skuDetailsList!!.none { it.sku == sku }) {
                    invalid_products.add(sku)
                }
            }

            val dataJson = JSONObject()
            dataJson.putOpt("store", GOOGLE_PLAY_STORE)
            dataJson.putOpt("invalid-product-identifiers", JSONArray(invalid_products))
            val productsJson = JSONObject()
            dataJson.putOpt("products", productsJson)

            // The details list must be non-null even when the query is empty, because the loop
            // dereferences it unconditionally.
            for (skuDetails in skuDetailsList!!) {
                val jsonSkuDetails = Util.skuDetailsToJsonObject(skuDetails)
                productsJson.putOpt(skuDetails.sku, jsonSkuDetails)
            }
            ret.put("error", JSONObject.NULL)
            ret.put("data", dataJson)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonFromDataString", je)
            return Util.jsonErrorFromJSONException(je)
        }

    }


    // Double escapes every literal "\n", "\r", "\f" and "\t" in the given string
    // (replacing them with "\\n", "\\r" etc.)
    fun doubleEscapeControlCharacters(data: String): String {
        // Matches the two-character sequence of a backslash followed by a letter, not real control
        // characters. A real newline passes through unchanged, while backslash-n becomes
        // backslash-backslash-n.
        return data.replace("\\n", "\\\\n").replace("\\r", "\\\\r").replace("\\f", "\\\\f").replace("\\t", "\\\\t")
    }

}
