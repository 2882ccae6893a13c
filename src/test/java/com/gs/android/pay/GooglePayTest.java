/*
 * Runs Google Play purchases, subscriptions, product details, history orders and exchange products
 * against the billing client's test hooks and the test server. A 2048-bit RSA key pair is made
 * once per class; its public half is registered with the server, and purchases the test flow hands
 * out are signed with the private half so the server's verify accepts them. Before each test the
 * catalogue is reset to the gem and VIP products, owned purchases of both types are emptied and
 * the flow is cleared, since these hooks are static and would otherwise carry over. A typical test
 * logs in a tourist, names the role with notifyZone, installs a flow with payInFlow and calls pay.
 * It then reads the SDK callback strings, the recorded add.order and verify requests and the pay
 * events posted to "/".
 */
package com.gs.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.googlepaylib.ForeignPayActivity;
import com.gs.android.googlepaylib.model.GooglePendingPurchasePreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

/** Google Play pay, subscriptions, product details, history orders and exchange products, on the billing stand-in. */
public class GooglePayTest extends SdkTestBase {
    /**
     * Product details in the shape Play hands them out; the priceAmountMicros of 4990000 is
     * reported to add.order as pay_money "499", that is 4990000 / 10000, and the whole string
     * comes back unchanged as sku_detail.
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 Gems (Game)\","
            + "\"name\":\"100 Gems\",\"description\":\"A bag of gems\",\"oneTimePurchaseOfferDetails\":"
            + "{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}";
    /**
     * A subscription with one offer and one pricing phase; its 9990000 micros are reported as
     * pay_money "999" with product_type "1", against "0" for the gem.
     */
    private static final String VIP = "{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP (Game)\","
            + "\"name\":\"VIP\",\"description\":\"A month of VIP\",\"subscriptionOfferDetails\":[{\"offerIdToken\":"
            + "\"vip-offer\",\"pricingPhases\":[{\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"USD\","
            + "\"formattedPrice\":\"$9.99\"}]}]}";
    /**
     * The backend path that verifies a Play purchase; tests count its requests to see whether
     * verification ran.
     */
    private static final String VERIFY = "/gapi/client/google.pay.verify";
    /**
     * Shared by every test of the class and set once in playKey, before any purchase is signed.
     */
    private static KeyPair play;

    @BeforeClass
    public static void playKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        play = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, sent Base64-encoded so the server can
        // check the SHA1withRSA signatures.
        server.playKey(Base64.getEncoder().encodeToString(play.getPublic().getEncoded()));
    }

    @Before
    public void emptyStore() throws Exception {
        BillingClient.setTestCatalogue(Arrays.asList(new ProductDetails(GEM), new ProductDetails(VIP)));
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, Collections.emptyList());
        // null leaves no flow, so a pay that reaches the purchase step gets no purchase back,
        // which the unpaid-store test relies on.
        BillingClient.setTestPurchaseFlow(null);
    }

    /** Logs in as a tourist and tells the SDK the role (server_name, role_id, role_name, cp_server_id, cp_server_name). */
    private void playAsHero() {
        newTourist();
        GameSDK.getInstance().notifyZone("Server 1", "role-1", "Hero", "s1", "Server 1");
        // settle lets the role notification finish before any pay depends on it.
        settle();
    }

    /** A purchase as Play hands it out, signed with the app's Play key; null ids are left out. */
    private static Purchase purchase(String productId, String orderId, String accountId, String profileId, boolean subs) {
        try {
            // Each call makes a new random purchaseToken, so two purchases of one product differ;
            // an inapp purchase starts acknowledged and a subscription does not, leaving its
            // acknowledgement to the SDK.
            String json = new JSONObject().put("orderId", orderId).put("packageName", "com.gs.android")
                    .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", !subs)
                    .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).toString();
            // SHA1withRSA over the UTF-8 bytes of the exact JSON string, so the signature matches
            // what getOriginalJson returns.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(play.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
        } catch (Exception e) {
            // Checked exceptions from JSON or signing become unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** The purchase flow buys what is asked, with the order's obfuscated ids; the purchase is kept in bought. */
    private static void payInFlow(String orderId, AtomicReference<Purchase> bought) {
        BillingClient.setTestPurchaseFlow((details, account, profile) -> {
            bought.set(purchase(details.getProductId(), orderId, account, profile, details.getProductType().equals("subs")));
            return bought.get();
        });
    }

    private static StandinServer.Recorded last(String path) {
        List<StandinServer.Recorded> sent = server.received(path);
        // Earlier requests stay recorded, so the newest one belongs to the step under test.
        return sent.get(sent.size() - 1);
    }

    /** Whether the collection got the pay event with that message for that Google order. */
    private static boolean event(String message, String googleOrderId) {
        // Matches on both the message and google_order_no, so events of another purchase in the
        // same record cannot satisfy a wait.
        return server.received("/").stream().anyMatch(r -> message.equals(r.params().get("message"))
                && googleOrderId.equals(r.params().get("google_order_no")));
    }

    private ForeignPayActivity pay(String outTradeNo, String productId) {
        // The notify URL points at the test server and "ext" is passed through; nextScreen then
        // expects the pay screen to be the next activity started.
        GameSDK.getInstance().pay("s1", "Server 1", outTradeNo, productId, server.url() + "/notify", "ext");
        return nextScreen(ForeignPayActivity.class);
    }

    /** Buys a gem and returns the server's order number. */
    private String buyGem(String outTradeNo) {
        AtomicReference<Purchase> bought = new AtomicReference<>();
        // The Google order id is "GPA." plus the game's trade number, e.g. "GPA.cp-8", so each gem
        // bought has its own.
        payInFlow("GPA." + outTradeNo, bought);
        pay(outTradeNo, "gem_100");
        callback("onPaySuccess");
        String order = bought.get().getAccountIdentifiers().getObfuscatedProfileId();
        // Removing the exact callback line lets the next buyGem's callback("onPaySuccess") find
        // that purchase instead of this one.
        assertTrue(callbacks.remove("onPaySuccess [" + outTradeNo + ", " + order + "]"));
        return order;
    }

    @Test
    public void payAndRedeemNeedALoginAndThenARole() {
        initSdk();
        // Counted first, to show at the end that none of the refused calls added an order.
        int orders = server.received("/gapi/client/add.order").size();
        GameSDK.getInstance().pay("s1", "Server 1", "cp-1", "gem_100", server.url() + "/notify", "ext");
        // Paying before any login is refused with code 4.
        assertTrue(callback("onPayFailure").startsWith("onPayFailure [4, "));
        newTourist();
        callbacks.clear();
        GameSDK.getInstance().pay("s1", "Server 1", "cp-1", "gem_100", server.url() + "/notify", "ext",
                GpPayType.SUBS);
        // Logged in but with no role named by notifyZone, both a subscription pay and a redeem are
        // refused with code 5.
        assertTrue(callback("onPayFailure").startsWith("onPayFailure [5, "));
        GameSDK.getInstance().receiveExchangeProduct("s1", "Server 1", "cp-1", "gem_100", server.url() + "/notify", "ext");
        assertTrue(callback("onReceiveExchangeProductFailure").startsWith("onReceiveExchangeProductFailure [5, "));
        // No pay screen was started for any of the refused calls.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(orders, server.received("/gapi/client/add.order").size());
    }

    @Test
    public void payInTheUnpaidStoreFailsAndVerifiesNothing() throws Exception {
        initSdk();
        playAsHero();
        int verified = server.received(VERIFY).size();
        // With an empty catalogue the product cannot be found.
        BillingClient.setTestCatalogue(Collections.emptyList());
        pay("cp-2", "gem_100");
        assertTrue(callback("onPayFailure").startsWith("onPayFailure [2, "));
        // The newest add.order carries an empty pay_money, since no price was known.
        assertEquals("", last("/gapi/client/add.order").params().get("pay_money"));
        callbacks.clear();
        BillingClient.setTestCatalogue(Collections.singletonList(new ProductDetails(GEM)));
        // The gem now exists but @Before left no purchase flow, so the purchase step returns
        // nothing; the pay fails with code 1 and the screen finishes.
        ForeignPayActivity screen = pay("cp-3", "gem_100");
        assertTrue(callback("onPayFailure").startsWith("onPayFailure [1, "));
        assertTrue(screen.isFinishing());
        settle();
        // settle before counting so a late verify would show up; none of the failed pays may reach
        // verify.
        assertEquals(verified, server.received(VERIFY).size());
    }

    @Test
    public void paidGemIsOrderedVerifiedAndConsumedAlthoughAnOldPurchaseFailsToVerify() throws Exception {
        long started = System.currentTimeMillis();
        initSdk();
        playAsHero();
        await(() -> System.currentTimeMillis() - started > 3500); // the start-up recovery has seen an empty store
        Purchase old = purchase("gem_100", "GPA.old", "account", "20200101000000", false);
        // The stored copy keeps the JSON but has an empty signature, so its verify fails.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP,
                Collections.singletonList(new Purchase(old.getOriginalJson(), ""))); // its verify request fails
        AtomicReference<Purchase> bought = new AtomicReference<>();
        payInFlow("GPA.paid", bought);
        pay("cp-4", "gem_100");
        String order = bought.get().getAccountIdentifiers().getObfuscatedProfileId();
        assertEquals("onPaySuccess [cp-4, " + order + "]", callback("onPaySuccess"));
        Map<String, String> added = last("/gapi/client/add.order").params();
        assertEquals("gem_100", added.get("product_id"));
        assertEquals(GEM, added.get("sku_detail"));
        // 4990000 micros / 10000 = 499; rolename comes from notifyZone and product_type "0" marks
        // an inapp product.
        assertEquals("499", added.get("pay_money"));
        assertEquals("Hero", added.get("rolename"));
        assertEquals("0", added.get("product_type"));
        // The verify request is tied to this order by the trace_id that add.order sent and carries
        // the purchase JSON unchanged as google_data.
        assertTrue(server.received(VERIFY).stream().anyMatch(r -> added.get("trace_id").equals(r.params().get("trace_id"))
                && bought.get().getOriginalJson().equals(r.params().get("google_data"))));
        // The new purchase is consumed while the old one's verify fails, both read from the pay
        // events.
        await(() -> event("consume_succeed", "GPA.paid") && event("verify_failed", "GPA.old"));
        settle();
        // The old purchase's failure must not reach the game as a pay failure.
        assertFalse(callbacks.toString(), callbacks.stream().anyMatch(c -> c.startsWith("onPayFailure")));
    }

    @Test
    public void subscriptionIsAcknowledgedAndVerified() {
        initSdk();
        playAsHero();
        AtomicReference<Purchase> bought = new AtomicReference<>();
        payInFlow("GPA.sub", bought);
        GameSDK.getInstance().pay("s1", "Server 1", "cp-5", "vip_month", server.url() + "/notify", "ext", GpPayType.SUBS);
        nextScreen(ForeignPayActivity.class);
        String order = bought.get().getAccountIdentifiers().getObfuscatedProfileId();
        assertEquals("onPaySuccess [cp-5, " + order + "]", callback("onPaySuccess"));
        // The flow handed out an unacknowledged subscription, so true here means the SDK
        // acknowledged it.
        assertTrue(bought.get().isAcknowledged());
        assertEquals("1", last("/gapi/client/add.order").params().get("product_type"));
        // 9990000 micros / 10000 = 999, and product_type "1" marks a subscription.
        assertEquals("999", last("/gapi/client/add.order").params().get("pay_money"));
    }

    @Test
    public void purchaseWhoseVerifyFailedIsVerifiedLater() throws Exception {
        initSdk();
        playAsHero();
        AtomicReference<Purchase> bought = new AtomicReference<>();
        BillingClient.setTestPurchaseFlow((details, account, profile) -> {
            // Stopping the server inside the flow makes the verify that follows the purchase fail.
            server.stop(); // the backend is out of reach when the purchase comes back
            bought.set(purchase(details.getProductId(), "GPA.late", account, profile, false));
            return bought.get();
        });
        try {
            pay("cp-6", "gem_100");
            // The failed verify is reported with code 2, the same code an unknown product gave.
            assertTrue(callback("onPayFailure").startsWith("onPayFailure [2, "));
        } finally {
            // Restarted in finally so later tests have a server even if an assertion failed.
            server.start(StandinServer.DEFAULT_PORT);
        }
        GooglePendingPurchasePreference pending = new GooglePendingPurchasePreference(RuntimeEnvironment.getApplication());
        // The unverified purchase is kept in preferences as one entry.
        assertEquals(1, pending.getPendingPurchaseList().size());
        await(() -> event("verify_retry_succeed", "GPA.late"));
        // After the retry succeeds the pending list may be empty or absent altogether.
        await(() -> pending.getPendingPurchaseList() == null || pending.getPendingPurchaseList().isEmpty());
    }

    @Test
    public void purchaseLeftInTheStoreIsConsumedAndVerifiedAtTheNextStart() throws Exception {
        initSdk();
        playAsHero();
        AtomicReference<String[]> ids = new AtomicReference<>();
        BillingClient.setTestPurchaseFlow((details, account, profile) -> {
            // The ids the SDK gave this order are captured so the left-over purchase can carry
            // them.
            ids.set(new String[]{account, profile});
            return null; // the game went away before the purchase came back
        });
        pay("cp-7", "gem_100");
        callback("onPayFailure");
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP,
                Collections.singletonList(purchase("gem_100", "GPA.left", ids.get()[0], ids.get()[1], false)));
        // A new SDK instance and init play the game's next start, which must find the purchase,
        // consume it and verify it.
        newSdk();
        initSdk();
        await(() -> event("consume_retry_succeed", "GPA.left") && event("verify_retry_succeed", "GPA.left"));
    }

    @Test
    public void manageSubOpensThePlaySubscriptions() {
        initSdk();
        playAsHero();
        GameSDK.getInstance().manageSub(game, "vip_month");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With a product id the link names it and the game's package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip_month&package="
                + game.getPackageName(), view.getDataString());
        // An empty id opens the general subscriptions page with no query.
        GameSDK.getInstance().manageSub(game, "");
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void productDetailsComeBackForKnownIdsAndAnEmptyListFails() {
        initSdk();
        GameSDK.getInstance().queryProductSkuDetails(game, new ArrayList<>(Arrays.asList("gem_100", "gem_unknown")),
                GpPayType.INAPP);
        String gems = callback("queryProductSkuDetailsSuccess");
        // The callback string carries the fields of each detail object; an id the catalogue lacks
        // is left out rather than failing the query.
        assertTrue(gems, gems.contains("mProductId='gem_100'") && gems.contains("mPriceAmountMicros=4990000"));
        assertFalse(gems, gems.contains("gem_unknown"));
        callbacks.clear();
        GameSDK.getInstance().queryProductSkuDetails(game, new ArrayList<>(Collections.singletonList("vip_month")),
                GpPayType.SUBS);
        String vip = callback("queryProductSkuDetailsSuccess");
        assertTrue(vip, vip.contains("mProductType='subs'") && vip.contains("mFormattedPrice='$9.99'"));
        // An empty id list is refused with code -1.
        GameSDK.getInstance().queryProductSkuDetails(game, new ArrayList<>(), GpPayType.INAPP);
        assertTrue(callback("queryProductSkuDetailsFail").startsWith("queryProductSkuDetailsFail [-1, "));
    }

    @Test
    public void historyOrdersPassTheSignatureCheckAndAnAlteredPageFails() {
        initSdk();
        playAsHero();
        String first = buyGem("cp-8");
        String second = buyGem("cp-9");
        // Page 1 with a size of 1 holds only the newer order, and that page ends with the value
        // "1".
        GameSDK.getInstance().queryHistoryOrders(1, 1, "");
        String page = callback("onQueryHistoryOrdersSuccess");
        assertTrue(page, page.contains("\"order_no\":\"" + second + "\"") && !page.contains(first) && page.endsWith(", 1]"));
        callbacks.clear();
        long now = System.currentTimeMillis();
        // The last hour's range with "1" as the last argument returns the older order alone, and
        // this page ends with an empty value.
        GameSDK.getInstance().queryHistoryOrders(now - 3_600_000L, now, 10, "1");
        page = callback("onQueryHistoryOrdersSuccess");
        assertTrue(page, page.contains("\"order_no\":\"" + first + "\"") && !page.contains(second) && page.endsWith(", ]"));
        // While the server alters its signed pages, the SDK's signature check must reject the page
        // with "sign error"; finally restores normal pages for later tests.
        server.alterSignedPages(true);
        try {
            GameSDK.getInstance().queryHistoryOrders(1, 10, "");
            assertEquals("onQueryHistoryOrdersFailure [-1, sign error]", callback("onQueryHistoryOrdersFailure"));
        } finally {
            server.alterSignedPages(false);
        }
    }

    @Test
    public void exchangeProductIsListedAndRedeemedOnce() {
        initSdk();
        playAsHero();
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP,
                Collections.singletonList(purchase("gem_100", null, null, null, false))); // a redeemed promo code
        GameSDK.getInstance().queryExchangeProducts();
        // The promo purchase is listed by its product id.
        assertEquals("onQueryExchangeProductsSuccess [[gem_100]]", callback("onQueryExchangeProductsSuccess"));
        GameSDK.getInstance().receiveExchangeProduct("s1", "Server 1", "cp-10", "gem_100", server.url() + "/notify", "ext");
        String redeemed = callback("onReceiveExchangeProductSuccess");
        // The redeem reports the product, the game's trade number and an 18-digit order number.
        assertTrue(redeemed, redeemed.matches("onReceiveExchangeProductSuccess \\[gem_100, cp-10, \\d{18}]"));
        // The verify request for the redeem carries the role name from notifyZone.
        assertEquals("Hero", last("/gapi/client/google.ooap.verify").params().get("rolename"));
        settle();
        GameSDK.getInstance().queryExchangeProducts();
        // The test leaves the store unchanged between the two queries, yet the second fails with
        // code 1, so the redeem used the purchase up.
        assertTrue(callback("onQueryExchangeProductsFailure").startsWith("onQueryExchangeProductsFailure [1, "));
    }
}
