package com.pelbevan.thehindu.android.app.listeners

/** Asked to show the subscription plans. */
interface ISubscriptionListener {
    fun openAvailablePlans()
}
