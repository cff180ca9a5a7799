/*
 * Turns InAppPurchaseParam requests into Play Billing calls on the client returned by
 * PurchaseManager: looking up product details, querying purchases, launching the billing flow,
 * consuming and acknowledging. Each request starts one asynchronous query and finishes in its
 * callback. The callback either passes a JSON string built by Util to the handler's dispatchEvent
 * under the request's event name, or calls onInstantResponse. A non-OK result goes through
 * handledFailure, which logs it and dispatches an error JSON under the same event. Every call
 * forces purchaseHelper() non-null, so the billing client must exist before any method here runs.
 */
package com.valtalia.enews.purchase

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

@Deprecated("Entire module is deprecated. Will get removed in later releases.")
internal class PurchaseApiImpl : IPurchaseAPI {
  /**
   * Common code thet handles request types like getting products or getting purchases info.
   */
  override fun handleInAppPurchaseRequests(
    handler: PurchaseEventCallback?,
    paramInApp: InAppPurchaseParam
  ) {
    // Only the "products" and "purchase_info_request" actions do anything; any other action
    // returns without an event.
    when (paramInApp.action) {
      "products" -> {
        val event: String = paramInApp.event
        val productIdList: MutableList<String> = paramInApp.productIdList
        val extraData: String? = paramInApp.extraData
        handleProducts(event, productIdList, extraData, handler)
      }
      "purchase_info_request" -> {
        val event: String = paramInApp.event
        val productIdList: MutableList<String> = paramInApp.productIdList
        val extraData: String? = paramInApp.extraData
        // extraData is passed on as the product type for the purchase query.
        checkPurchasedInfo(event, productIdList, extraData, handler)
      }
      else -> return
    }
  }

  /**
   * Kicks off the purchase process. This will involve the Google Play venue.
   */
  override fun makePurchase(
    activity: Activity,
    handler: PurchaseEventCallback?,
    paramInApp: InAppPurchaseParam
  ) {
    val event: String = paramInApp.event
    val productIdList: MutableList<String> = paramInApp.productIdList
    val extraData: String? = paramInApp.extraData
    // The action is not checked here, and handlePurchase buys only the first id in productIdList.
    handlePurchase(activity, event, productIdList, extraData, handler)
  }

  /**
   * Handles consuming product(s).
   * This step is required after successfully consuming a single use product.
   * Non consumed purchases will not be possible to purchase again in future
   * (that is why we don't consume subscriptions).
   */
  override fun consumePurchase(
    handler: PurchaseEventCallback?,
    paramInApp: InAppPurchaseParam
  ) {
    // Any other action is ignored without notifying the handler.
    if (paramInApp.action == "consume") {
      val event: String = paramInApp.event
      val productIdList: MutableList<String> = paramInApp.productIdList
      handleConsume(event, productIdList, handler)
    }
  }

  /**
   * Wraps the acknowledgePurchase method and provides purchaseHelper as a parameter.
   *
   * @param acknowledgePurchaseParams params for acknowledging Purchase
   * @param listener                  callback listener
   */
  override fun acknowledgePurchase(
    acknowledgePurchaseParams: AcknowledgePurchaseParams?,
    listener: AcknowledgePurchaseResponseListener?
  ) {
    // The client and both arguments are forced non-null, so a null throws NullPointerException
    // instead of reaching the listener.
    purchaseHelper()!!.acknowledgePurchase(acknowledgePurchaseParams!!, listener!!)
  }

  private fun handleConsume(
    event: String,
    productIdList: List<String?>,
    handler: PurchaseEventCallback?
  ) {
    // Only in-app purchases are queried, never subscriptions, and the query's BillingResult is not
    // checked.
    purchaseHelper()!!
      .queryPurchasesAsync(
        QueryPurchasesParams
          .newBuilder()
          .setProductType(BillingClient.ProductType.INAPP)
          .build()
      ) { _: BillingResult, purchases: MutableList<Purchase> ->
        for (purchase in purchases) {
          // Only the first sku of each purchase is compared, and acknowledged purchases are
          // skipped. With two matching unacknowledged purchases, two consume calls run and the
          // handler is called twice.
          if (productIdList.contains(purchase.skus[0]) && !purchase.isAcknowledged) {
            val consumeParams =
              ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            purchaseHelper()!!
              .consumeAsync(consumeParams) { consumeStatus: BillingResult, str: String ->
                Log.d(
                  TAG,
                  "onConsumeResponse for " + purchase.skus[0] + " " +
                    consumeStatus.responseCode + " : " + consumeStatus.debugMessage
                )
                // The handler is forced non-null here, unlike in dispatchEvent. The boolean
                // reports whether this one consume returned OK.
                handler!!.onInstantResponse(consumeStatus.responseCode == BillingClient.BillingResponseCode.OK)
              }
          }
        }
      }
  }

  /**
   * Dispatches the purchased items in JSON format.
   *
   * @param skuType can be either 'inapp' or 'subs'
   */
  private fun checkPurchasedInfo(
    event: String,
    productIdList: MutableList<String>,
    skuType: String?,
    handler: PurchaseEventCallback?
  ) {
    // For example, "subs" gives SUBS, while "inapp", any other string or null gives INAPP.
    val sku =
      if (skuType != null) {
        if ("subs" == skuType) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
      } else {
        BillingClient.ProductType.INAPP
      }
    val params =
      QueryPurchasesParams
        .newBuilder()
        .setProductType(sku)
        .build()
    val responseListener =
      PurchasesResponseListener { billingResult, purchases ->
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
          handledFailure(event, billingResult, handler)
        } else {
          // On success, the whole returned purchase list is serialized by Util.
          val json = Util.jsonPurchasesFromPurchaseList(purchases)
          dispatchEvent(event, json, billingResult, handler)
        }
      }
    purchaseHelper()!!.queryPurchasesAsync(params, responseListener)
  }

  private fun handleProducts(
    event: String,
    productIds: MutableList<String>,
    extraData: String?,
    purchaseEventHandler: PurchaseEventCallback?
  ) {
    var skuType = BillingClient.ProductType.INAPP
    val builder = SkuDetailsParams.newBuilder()
    if (extraData != null) {
      // Only the exact product-type strings are accepted: extraData "subs" queries subscriptions,
      // while "abc" or null keeps the INAPP default.
      if (extraData == BillingClient.ProductType.INAPP || extraData == BillingClient.ProductType.SUBS) {
        skuType = extraData
      }
    }
    builder.setSkusList(productIds).setType(skuType)
    purchaseHelper()!!
      .querySkuDetailsAsync(
        builder.build(),
        object : SkuDetailsResponseListener {
          override fun onSkuDetailsResponse(
            result: BillingResult,
            skuDetailsList: MutableList<SkuDetails>?
          ) {
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
              handledFailure(event, result, purchaseEventHandler)
            } else {
              // Util receives the nullable details list together with the requested ids.
              val json: String = Util.jsonSkuDetailsFromSkuDetailsList(skuDetailsList, productIds)
              dispatchEvent(event, json, result, purchaseEventHandler)
            }
          }
        }
      )
  }

  private fun handlePurchase(
    activity: Activity,
    event: String,
    productIds: MutableList<String>,
    extraData: String?,
    purchaseEventHandler: PurchaseEventCallback?
  ) {
    // An empty list throws IndexOutOfBoundsException here, before any billing call.
    val productId = productIds[0]
    var skuType = BillingClient.ProductType.INAPP
    val builder = SkuDetailsParams.newBuilder()
    if (extraData != null) {
      // Unlike handleProducts, only "subs" changes the type; any other value keeps INAPP.
      if (extraData == BillingClient.ProductType.SUBS) {
        skuType = BillingClient.ProductType.SUBS
      }
    }
    builder.setSkusList(productIds).setType(skuType)

    purchaseHelper()!!
      .querySkuDetailsAsync(
        builder.build()
      ) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
          Log.e(
            TAG,
            "launchBillingFlow error: BillingResponse " +
              billingResult.responseCode + " " +
              billingResult.debugMessage
          )
          handledFailure(event, billingResult, purchaseEventHandler)
        } else {
          // The first returned detail whose sku equals productId is used. If none matches, the
          // callback ends with no event and no response.
          var skuDetails: SkuDetails? = null
          for (details in skuDetailsList!!) {
            if (details.sku == productId) {
              skuDetails = details
              break
            }
          }
          if (skuDetails != null) {
            val billingFlowParams =
              BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            // The returned result says only whether the Play purchase screen was launched, not
            // whether the purchase completed.
            val launchResult = purchaseHelper()!!.launchBillingFlow(
              activity, billingFlowParams
            )
            Log.d(
              TAG,
              "launchBillingFlow: BillingResponse " +
                launchResult.responseCode + " " +
                launchResult.debugMessage
            )

            if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
              handledFailure(event, launchResult, purchaseEventHandler)
            } else {
              purchaseEventHandler?.onInstantResponse(true)
            }
          }
        }
      }
  }

  /**
   * Logs and dispatches an error JSON and returns true when the result is not OK; otherwise it
   * does nothing and returns false. Every caller here has already checked the code, so only
   * failures reach it.
   */
  fun handledFailure(
    event: String,
    billingResult: BillingResult,
    purchaseEventHandler: PurchaseEventCallback?
  ): Boolean {
    if (BillingClient.BillingResponseCode.OK != billingResult.responseCode) {
      Log.e(
        TAG,
        billingResult.debugMessage
      )
      val json: String = Util.jsonErrorFromResult(billingResult)
      dispatchEvent(event, json, billingResult, purchaseEventHandler)
      return true
    }
    return false
  }

  private fun dispatchEvent(
    event: String,
    data: String?,
    billingResult: BillingResult,
    purchaseEventHandler: PurchaseEventCallback?
  ) {
    // With no handler, the event is dropped without logging.
    if (purchaseEventHandler == null) {
      return
    }
    Log.d(TAG, "dispatchEvent:$event with data: $data")
    purchaseEventHandler.dispatchEvent(InAppPurchaseResponseData(event, data))
  }

  /**
   * Returns the BillingClient instance shared across the purchase module within the app.
   *
   */
  override fun purchaseHelper(): BillingClient? {
    // This may return null, and every caller here applies !! to it.
    return PurchaseManager.getBillingClient()
  }

  companion object {
    private val TAG = PurchaseApiImpl::class.java.name
    private const val GOOGLE_PLAY_STORE = "google_play_store"
  }
}
