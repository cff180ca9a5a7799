// Part of the Play Billing stand-in (com.android.billingclient:billing): makes a product's details plainly
// from its id. A number and unit at the end of the id give the period ("...1month" -> 1 month, P1M;
// "...12month" or "...1year" -> P1Y); no such ending means one month. The price is 4.99 USD a month
// (49.99 a year, 1.49 a week, 0.25 a day) times the number; a subscription's offer is a one-week free
// trial phase followed by that price every period.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInCatalog {
    private static final String CURRENCY = "USD";
    private static final Pattern PERIOD = Pattern.compile("(\\d+)\\s*[-_]?\\s*(day|week|month|mon|year|yr)s?$", Pattern.CASE_INSENSITIVE);

    private StandInCatalog() {
    }

    static ProductDetails productDetails(String productId, String productType) {
        Period period = Period.of(productId);
        List<ProductDetails.SubscriptionOfferDetails> offers = null;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            phases.add(new ProductDetails.PricingPhase("Free", 0, CURRENCY, "P1W"));
            phases.add(new ProductDetails.PricingPhase(format(period.priceMicros), period.priceMicros, CURRENCY, period.iso));
            offers = new ArrayList<>();
            offers.add(new ProductDetails.SubscriptionOfferDetails("offer-" + productId, new ProductDetails.PricingPhases(phases)));
        }
        return new ProductDetails(productId, productType, period.name, "Subscription for " + period.name, offers);
    }

    private static String format(long micros) {
        return Currency.getInstance(CURRENCY).getSymbol() + String.format(Locale.US, "%.2f", micros / 1_000_000.0);
    }

    private static final class Period {
        final String name;
        final String iso;
        final long priceMicros;

        private Period(String name, String iso, long priceMicros) {
            this.name = name;
            this.iso = iso;
            this.priceMicros = priceMicros;
        }

        static Period of(String productId) {
            Matcher m = PERIOD.matcher(productId == null ? "" : productId);
            int n = 1;
            String unit = "month";
            if (m.find()) {
                n = Math.max(1, Integer.parseInt(m.group(1)));
                unit = m.group(2).toLowerCase(Locale.ROOT);
            }
            switch (unit) {
                case "day":
                    return new Period(n + (n == 1 ? " day" : " days"), "P" + n + "D", n * 250_000L);
                case "week":
                    return new Period(n + (n == 1 ? " week" : " weeks"), "P" + n + "W", n * 1_490_000L);
                case "year":
                case "yr":
                    return new Period(n + (n == 1 ? " year" : " years"), "P" + n + "Y", n * 49_990_000L);
                default:
                    if (n % 12 == 0) return of((n / 12) + "year");
                    return new Period(n + (n == 1 ? " month" : " months"), "P" + n + "M", n * 4_990_000L);
            }
        }
    }
}
