// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing): hears whether a consumption went through, with the purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
