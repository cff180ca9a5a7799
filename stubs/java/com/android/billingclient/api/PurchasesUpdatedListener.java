// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing): hears how a purchase flow ended, on the main thread.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
