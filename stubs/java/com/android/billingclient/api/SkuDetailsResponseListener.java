// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing): hears the answer to a SKU details query (older call style).
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
