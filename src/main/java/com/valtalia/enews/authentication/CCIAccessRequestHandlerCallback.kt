package com.valtalia.enews.authentication

/**
 * The host's in-app purchase handler (CCIAccessProtocolManager.setInAppPurchaseCallback): asked
 * to sell the product of an access prompt; tells the result through the callback.
 */
fun interface CCIAccessRequestHandlerCallback {
    fun onPurchaseRequested(productName: String?, callback: CCIRequestCallback?)
}
