// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient:billing): hears the owned purchases of a kind.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
