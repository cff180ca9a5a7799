/*
 * Turns a URL carrying the query parameters action, event, data and extraData into purchase module
 * requests. Results go back to a PurchaseEventCallback as InAppPurchaseResponseData events that
 * hold the error/data JSON envelope. Product and purchase requests parse data as a JSON array of
 * product IDs and pass them to PurchaseManager.purchaseAPI. Payment-check, refresh and restore
 * requests are answered immediately. Private JSON helpers repeat the envelope format used by Util.
 */
package com.valtalia.enews.purchase

import android.app.Activity
import android.net.Uri
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

@Deprecated(message = "Entire module is deprecated. Will get removed in later releases.")
enum class WebPortalPurchaseHelper {
    /**
     * The single constant makes the helper a process-wide singleton; it holds no state besides the
     * log tag.
     */
    INSTANCE;


    val TAG = WebPortalPurchaseHelper::class.java.simpleName


    fun handlePurchaseRequestAction(activity: Activity? = null, url: String, purchaseEventCallback: PurchaseEventCallback?) {
        val uri = Uri.parse(url)
        val event = uri.getQueryParameter("event")
        val data = uri.getQueryParameter("data")
        // An absent extraData becomes an empty string, not null.
        val extra_data = if (uri.queryParameterNames.contains("extraData")) uri.getQueryParameter("extraData") else ""
        val action = uri.getQueryParameter("action")

        when (action) {
            null -> {
                // No action given: nothing to do
            }
            "products" -> {
                if (data != null) {
                    handleProducts(event ?: "products", data, extra_data, purchaseEventCallback)
                } else {
                    Log.e(TAG, "Null data for products request")
                }
            }
            "purchase" -> {
                // A purchase needs both an activity, which is passed on to makePurchase, and data.
                // If either is missing, the request is only logged and the callback gets no event.
                if (activity != null) {
                    if (data != null) {
                        handlePurchase(event ?: "purchase", activity, data, extra_data, purchaseEventCallback)
                    } else {
                        Log.e(TAG, "Null data for products request")
                    }
                } else {
                    Log.e(TAG, "null activity passed!")
                }
            }
            "can-make-payments" -> {
                // The event name is fixed as "feature_check"; any event parameter is ignored.
                handleCanMakePayments("feature_check", purchaseEventCallback)
            }
            "refresh" -> {
                // Refresh and restore are answered with an empty success envelope. The receiver of
                // the named event does the actual work.
                purchaseEventCallback?.dispatchEvent(InAppPurchaseResponseData("purchase_refresh_request", jsonOK()))
            }
            "restore" -> {
                purchaseEventCallback?.dispatchEvent(InAppPurchaseResponseData("purchase_restore_request", jsonOK()))

            }
            else -> {
                Log.e(TAG, "Non recognised action")
                // An unrecognised action is the only case that reports failure through
                // onInstantResponse.
                purchaseEventCallback?.onInstantResponse(false)

            }
        }
    }

    private fun handleCanMakePayments(event: String, purchaseEventCallback: PurchaseEventCallback?) {
        // On success the callback receives {"error":null,"data":{"can-make-payment":true}} or the
        // same with false.
        val can_make_payment = PurchaseManager.canMakePayment()
        var jsonString: String
        val ret = JSONObject()
        try {
            ret.put("error", JSONObject.NULL)
            val json_data = JSONObject()
            json_data.put("can-make-payment", can_make_payment)
            ret.put("data", json_data)
            jsonString = ret.toString()

        } catch (je: JSONException) {
            Log.e(TAG, "handleCanMakePayments", je)
            jsonString = jsonErrorFromException(je)
        }
        purchaseEventCallback?.dispatchEvent(InAppPurchaseResponseData(event, jsonString))

    }

    private fun handleProducts(event: String, data: String, extraData: String?, purchaseEventCallback: PurchaseEventCallback?) {
        val productList: List<String>
        try {
            // If parsing fails, an error envelope is dispatched under the same event and the
            // method returns before reaching purchaseAPI.
            productList = listFromJsonString(data)

        } catch (je: JSONException) {
            Log.e(TAG, "handleProducts", je)
            purchaseEventCallback?.dispatchEvent(InAppPurchaseResponseData(event, jsonErrorFromException(je)))
            return
        }

        val purchaseProxy = PurchaseManager.purchaseAPI
        // When purchaseAPI is null, the safe call drops the request and the callback receives no
        // event.
        purchaseProxy?.handleInAppPurchaseRequests(purchaseEventCallback, InAppPurchaseParam(eventName = event, productIdList = productList, postFix = extraData, action = "products"))

    }

    private fun handlePurchase(event: String, activity: Activity, data: String, extraData: String?, purchaseEventCallback: PurchaseEventCallback?) {
        val productList: List<String>
        try {
            productList = listFromJsonString(data)
        } catch (je: JSONException) {
            Log.e(TAG, "handleProducts", je)
            purchaseEventCallback?.dispatchEvent(InAppPurchaseResponseData(event, jsonErrorFromException(je)))
            return
        }

        val purchaseProxy = PurchaseManager.purchaseAPI

        // Runs the same parse and null check as handleProducts, then passes the activity on to
        // makePurchase.
        purchaseProxy?.makePurchase(activity, purchaseEventCallback, InAppPurchaseParam(eventName = event, productIdList = productList, postFix = extraData, action = "products"))

    }

    @Throws(JSONException::class)
    private fun listFromJsonString(json: String): List<String> {
        val jsonArray = JSONTokener(json).nextValue() as JSONArray
        val list = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray[i].toString())
        }
        return list
    }

    private fun jsonErrorFromException(exception: Exception): String {
        // Requires a non-null exception message, which the !! asserts.
        return jsonErrorFromString(0, exception.message!!)
    }

    /**
     * Same envelope as Util.jsonErrorFromString, except that the description must not be null.
     */
    private fun jsonErrorFromString(errCode: Int, errDescription: String): String {
        val ret = JSONObject()
        val jsonError = JSONObject()
        try {
            jsonError.put("domain", JSONObject.NULL)
            jsonError.put("code", if (errCode == 0) JSONObject.NULL else errCode)
            jsonError.put("description", errDescription)
            ret.put("error", jsonError)
            ret.put("data", JSONObject.NULL)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonErrorFromString", je)
            return jsonErrorFromJSONException(je)
        }
    }

    private fun jsonErrorFromJSONException(e: JSONException): String {
        // Built by concatenation, so the fallback does not go through put.
        return "{\"error\": " + "{\"domain\": null, \"code\": null, \"description\": " +
                JSONObject.quote(e.message) + "}, \"data\": null" + "}"
    }

    /**
     * Returns {"error":null,"data":null}, the payload sent for the refresh and restore events.
     */
    private fun jsonOK(): String {
        val ret = JSONObject()
        try {
            ret.put("error", JSONObject.NULL)
            ret.put("data", JSONObject.NULL)
            return ret.toString()
        } catch (je: JSONException) {
            Log.e(TAG, "jsonOK", je)
            return jsonErrorFromJSONException(je)
        }
    }
}
