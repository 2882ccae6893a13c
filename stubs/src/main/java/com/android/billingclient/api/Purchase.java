// Stand-in for Google Play Billing (com.android.billingclient:billing): a purchase read from its JSON, as Play hands it
// out (orderId, productId or productIds, purchaseToken, purchaseState 4 = pending, acknowledged, developerPayload,
// obfuscatedAccountId, obfuscatedProfileId) together with its signature. Only a test builds one; see BillingClient.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing's Purchase also gives the purchase time, quantity, package name and auto-renewing
 * flag. This stub reads none of them.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /** Set from the JSON, then by BillingClient.acknowledgePurchase. */
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", true);
    }

    public String getOrderId() {
        String orderId = json.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = json.optString("obfuscatedAccountId", null);
        String profileId = json.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * This stub has two constants. Play Billing's PurchaseState also has UNSPECIFIED_STATE (0),
     * which this stub never returns.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
