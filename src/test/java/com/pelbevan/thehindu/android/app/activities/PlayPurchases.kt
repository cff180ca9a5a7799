/*
 * Connects a new BillingClient, asks for subscription purchases once setup finishes, and returns
 * the list the query gives. It throws when no answer came.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import org.robolectric.Shadows.shadowOf

/** The subscriptions Play Billing holds for this device, as a fresh client of the app's asks for them. */
internal fun ownedSubscriptions(context: Context): List<Purchase> {
    var owned: List<Purchase>? = null
    // The purchases listener does nothing, because only the query's callback is read.
    val client = BillingClient.newBuilder(context).setListener { _, _ -> }.build()
    client.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { _, list -> owned = list }
        }
        override fun onBillingServiceDisconnected() {}
    })
    // The setup and query callbacks arrive through the main looper; idling it lets both run before
    // the connection is closed and owned is read.
    shadowOf(Looper.getMainLooper()).idle()
    client.endConnection()
    return owned ?: error("Play Billing did not answer")
}
