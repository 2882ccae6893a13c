// Stand-in for Google Play Billing (com.android.billingclient:billing): a product of the store's catalogue, read from
// its JSON as Play hands it out (productId, type, title, name, description, oneTimePurchaseOfferDetails
// {priceAmountMicros, priceCurrencyCode, formattedPrice}, subscriptionOfferDetails [{offerIdToken, pricingPhases
// [{...same three...}]}]). The JSON text is kept in the field "zza", which the SDK reads by reflection.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the fields that are read here. The Play Billing ProductDetails has more, such as a
 * subscription offer's base plan id and offer tags. This stub leaves those out.
 */
public final class ProductDetails {
    private final String zza;
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String jsonString) throws JSONException {
        this.zza = jsonString;
        this.json = new JSONObject(jsonString);
        JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.optString("offerIdToken");
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray list = json.optJSONArray("pricingPhases");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    phases.add(new PricingPhase(list.getJSONObject(i)));
                }
            }
            pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * In Play Billing, a pricing phase also gives its billing period, billing cycle count and
     * recurrence mode. This stub has only the three price fields.
     */
    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
