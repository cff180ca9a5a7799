package com.pelbevan.thehindu.android.app.listeners

import com.android.billingclient.api.ProductDetails

/** A plan's Subscribe button was tapped. */
interface ISubscribeClickListener {
    fun onSubscribeClick(productId: String, termIdFromStore: String, product: ProductDetails?)
}
