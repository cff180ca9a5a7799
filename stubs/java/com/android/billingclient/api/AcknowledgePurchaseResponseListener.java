// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing): hears whether an acknowledgement went through.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
