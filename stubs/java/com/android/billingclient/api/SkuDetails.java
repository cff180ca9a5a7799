// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient:billing; the older call style the
// SDK's purchase module uses): a product's title, price and description (made by StandInCatalog).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final String description;

    SkuDetails(String sku, String type, String title, String price, String description) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
