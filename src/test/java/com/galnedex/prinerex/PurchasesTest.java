/*
 * Runs the "iap" bridge calls fetch_products, fetch_history and purchase through an AppHarness and
 * reads the answers back from the IAP_PRODUCTS, IAP_PURCHASE_HISTORY and IAP_PURCHASE events. The
 * static BillingClient.testProducts and testPurchases fields set what the billing client has
 * before the calls. Left null they give an account with nothing. Set, they give one product and
 * one past purchase. Each test starts a fresh harness, and tearDown clears both fields again.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** In-app purchases: the "iap" calls fetch_products, fetch_history and purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Asks only for the "coins" product id, the one the paid test sets up.
     */
    private static final String FETCH = "{\"action\":\"fetch_products\",\"list\":[\"coins\"]}";
    private static final String HISTORY = "{\"action\":\"fetch_history\"}";
    private static final String BUY = "{\"action\":\"purchase\",\"product_id\":\"coins\"}";
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness().start(true);
    }

    @After
    public void tearDown() {
        // These fields are static, so without this reset the paid test's product and purchase
        // would still be there for whichever test runs next.
        BillingClient.testProducts = null;
        BillingClient.testPurchases = null;
        h.stop();
    }

    @Test
    public void unpaidAccountHasNothingAndAPurchaseFails() throws Exception {
        h.call("iap", FETCH);
        assertEquals(0, h.await("IAP_PRODUCTS", 5000).getJSONArray("data").length());
        h.call("iap", HISTORY);
        assertEquals(0, h.await("IAP_PURCHASE_HISTORY", 5000).getJSONArray("data").length());
        h.call("iap", BUY);
        // With nothing set up, the purchase call still answers, with code FAILED rather than no
        // event at all.
        assertEquals("FAILED", h.await("IAP_PURCHASE", 5000).getJSONObject("data").getString("code"));
    }

    @Test
    public void paidAccountListsTheProductAndHistoryAndBuys() throws Exception {
        // price_amount_micros is in millionths of the currency unit: 2990000 / 1000000 gives the
        // 2.99 checked below.
        BillingClient.testProducts = Collections.singletonList(new SkuDetails("{\"productId\":\"coins\","
                + "\"type\":\"inapp\",\"title\":\"Coins\",\"description\":\"100 coins\","
                + "\"price_amount_micros\":2990000,\"price_currency_code\":\"EUR\"}"));
        BillingClient.testPurchases = Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\","
                + "\"productId\":\"coins\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"t1\","
                + "\"purchaseState\":1}", "sig"));

        h.call("iap", FETCH);
        JSONArray products = h.await("IAP_PRODUCTS", 5000).getJSONArray("data");
        assertEquals(1, products.length());
        JSONObject coins = products.getJSONObject(0);
        // The product's productId comes back under "id", and price_amount_micros comes back as a
        // decimal "price".
        assertEquals("coins", coins.getString("id"));
        assertEquals("Coins", coins.getString("title"));
        assertEquals(2.99, coins.getDouble("price"), 1e-9);
        assertEquals("EUR", coins.getString("currency"));

        h.call("iap", HISTORY);
        JSONArray history = h.await("IAP_PURCHASE_HISTORY", 5000).getJSONArray("data");
        assertEquals(1, history.length());
        assertEquals("coins", history.getJSONObject(0).getString("product_id"));
        assertEquals("sig", history.getJSONObject(0).getString("signature"));

        h.call("iap", BUY);
        JSONObject bought = h.await("IAP_PURCHASE", 5000).getJSONObject("data");
        assertEquals("OK", bought.getString("code"));
        assertEquals("coins", bought.getString("product_id"));
        // The expected order id is that of the purchase set up above, GPA.1.
        assertEquals("GPA.1", bought.getString("order_id"));
    }
}
