// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service, in the call style
// the code uses (product details, 8.x). Product details are made from the ids asked for (StandInCatalog),
// nothing is owned, and a launched purchase flow ends unpaid (USER_CANCELED through the
// PurchasesUpdatedListener). Only a test's own call (completeNextPurchaseForTest) makes the next flow end in
// a purchase, which can then be acknowledged and listed. Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Purchases made in this process, by purchase token. */
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<>());
    private static volatile boolean completeNextPurchase;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready at once and setup always reports OK, whereas Play Billing becomes ready only after
        // it binds to the Play service, which can fail.
        ready = true;
        MAIN.post(() -> stateListener.onBillingSetupFinished(BillingResult.ok()));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                // Details are made for any id asked for, unlike Play Billing, which returns only
                // products configured for the app.
                details.add(StandInCatalog.productDetails(product.getProductId(), product.getProductType()));
            }
        }
        BillingResult result = ready ? BillingResult.ok() : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        MAIN.post(() -> responseListener.onProductDetailsResponse(result, new QueryProductDetailsResult(details)));
    }

    /**
     * Opens the purchase flow for the product in [params]. The flow itself ends later, through the
     * PurchasesUpdatedListener: unpaid (USER_CANCELED) unless a test called completeNextPurchaseForTest.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        final String productId;
        final boolean subscription;
        if (params.getProductDetailsParamsList() != null && !params.getProductDetailsParamsList().isEmpty()
                && params.getProductDetailsParamsList().get(0) != null) {
            ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
            productId = details.getProductId();
            subscription = BillingClient.ProductType.SUBS.equals(details.getProductType());
        } else {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "No product to buy");
        }
        // No purchase screen is shown; the result depends only on the test flag, which is read and
        // cleared here so it decides just this one flow.
        final boolean paid = completeNextPurchase;
        completeNextPurchase = false;
        final String packageName = activity.getPackageName();
        MAIN.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "Purchase not completed"), null);
                return;
            }
            Purchase purchase = newPurchase(packageName, productId, subscription, params.getObfuscatedAccountId());
            OWNED.put(purchase.getPurchaseToken(), purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(BillingResult.ok(), purchases);
        });
        return BillingResult.ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result;
        synchronized (OWNED) {
            Purchase purchase = OWNED.get(params.getPurchaseToken());
            if (purchase == null) {
                result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
            } else {
                OWNED.put(purchase.getPurchaseToken(), purchase.acknowledged());
                result = BillingResult.ok();
            }
        }
        MAIN.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Answers OK even when the client is not connected, whereas Play Billing reports
        // SERVICE_DISCONNECTED then.
        List<Purchase> purchases = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (params.getProductType().equals(purchase.getProductType())) purchases.add(purchase);
            }
        }
        MAIN.post(() -> responseListener.onQueryPurchasesResponse(BillingResult.ok(), purchases));
    }

    private static Purchase newPurchase(String packageName, String productId, boolean subscription, String accountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + UUID.randomUUID().toString().substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("productType", subscription ? ProductType.SUBS : ProductType.INAPP)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .put("autoRenewing", subscription);
            if (accountId != null) json.put("obfuscatedAccountId", accountId);
            // The signature is empty, unlike a purchase from Google Play, which comes signed.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test only: the next launched purchase flow (any client) ends paid, with an unacknowledged purchase. */
    @VisibleForTesting
    public static void completeNextPurchaseForTest() {
        completeNextPurchase = true;
    }

    /** Test only: forget purchases made so far and a pending completeNextPurchaseForTest. */
    @VisibleForTesting
    public static void resetForTest() {
        completeNextPurchase = false;
        OWNED.clear();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases never arise here; the settings are accepted as given. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** The stand-in's service never drops the connection. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
