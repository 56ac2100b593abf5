/*
 * Connects the app's frames to in-app billing. The constructor posts creation of a BillingClient
 * to the UI thread and starts its connection, with this object as purchase and connection
 * listener. callFromFrame routes a frame's "action" to fetching product details, fetching purchase
 * history or starting a purchase. Each result comes back asynchronously as JSON through
 * Control.instance.events. Products must be fetched before purchasing, because doPurchase only
 * finds SKUs stored by the latest fetch; completed purchases are consumed and reported only once
 * the consume call answers.
 */
package com.galnedex.prinerex;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.engine.core.Control;
import com.engine.core.frames.FrameView;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the billing client's purchase listener, connection listener and
 * purchase-history listener, so the answers to both history queries arrive in the same
 * onPurchaseHistoryResponse.
 */
public class IAP implements ApiCall, BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener, PurchaseHistoryResponseListener, ConsumeResponseListener {
    /**
     * Numeric response codes; the checks in this class compare against
     * BillingClient.BillingResponseCode rather than these.
     */
    public static final int BILLING_RESPONSE_RESULT_OK=0;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE=2;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED=1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE=3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE=4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR=5;
    public static final int BILLING_RESPONSE_RESULT_ERROR=6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED=7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED=8;

    BillingClient billingClient;
    /**
     * SKU details keyed by SKU id, filled by the latest doFetchProducts and read by doPurchase to
     * build the billing flow.
     */
    Map<String, SkuDetails> products = new HashMap<>();
    /**
     * History records keyed by SKU, so a later record for the same SKU replaces an earlier one.
     * This class never clears it, so entries from earlier fetches stay in later reports.
     */
    Map<String, PurchaseHistoryRecord> purchasesHistory = new HashMap<>();
    Map<String, Purchase> purchasesUpdate = new HashMap<>();

    private int fetchProductsResultsNum = 0;
    /**
     * Responses received since the last doFetchHistory; the history event fires when it reaches 2,
     * one for each product type queried.
     */
    private int fetchHistoryResultsNum = 0;

    public IAP() {
        log.verbose("");

        // The anonymous Runnable needs a final reference to pass this instance as listener;
        // billingClient stays null until the posted runnable has run on the UI thread, so the do
        // methods need it to have run first.
        final IAP iap=this;
        Control.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient = BillingClient.newBuilder(Control.instance)
                        .setListener(iap)
                        .enablePendingPurchases()
                        .build();

                // The connection outcome arrives in onBillingSetupFinished or
                // onBillingServiceDisconnected.
                billingClient.startConnection(iap);
            }
        });
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////// DO
////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void ____DO__________(){}
/////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void callFromFrame(final FrameView from, final FrameView toFrame, JSONObject json) {
        log.verbose("--------------------------------------------------");
        log.debug(json);
        try {
            // The caller's frame id is added to the request. A missing or unknown action does
            // nothing, and any exception from a handler, such as a missing "list" array, is logged
            // here and not rethrown.
            json.put("from", from.getFrameId());

            String action = json.has("action") ? json.getString("action") : null;

            if ("fetch_products".equals(action)) {
                doFetchProducts(json);
            } else if ("fetch_history".equals(action)) {
                doFetchHistory();
            } else if ("purchase".equals(action)) {
                doPurchase(json);
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    public void doFetchProducts(JSONObject json) throws JSONException {

        sUtil.getBoolean(json, "type", true).booleanValue();
        log.verbose("");

        // Reset before querying so products holds only the SKUs returned by this query.
        fetchProductsResultsNum = 0;
        products.clear();

        // getJSONArray throws when "list" is absent, and the query is then never sent.
        List list = sUtil.jsonToList(json.getJSONArray("list"));

        {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params
                    .setSkusList(list)
                    .setType(BillingClient.SkuType.INAPP);
            // Answered by this anonymous listener, not by the class's own onSkuDetailsResponse.
            billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        log.debug("skuDetailsList="+skuDetailsList);

                        JSONArray productsJSON = new JSONArray();

                        // the list is null when the query fails
                        if (skuDetailsList != null) {
                            for (SkuDetails sku : skuDetailsList) {
                                getProductJSON(sku);
                                log.debug("sku=" + sku);
                                log.debug("sku=" + sku.getSku());
                                log.debug("sku=" + sku.getType());
                                productsJSON.put(getProductJSON(sku));

                                // Stored so a later purchase request can find it by id.
                                products.put(sku.getSku(), sku);
                            }
                        }
                        // Sent on every response, with an empty array when the query failed.
                        Control.instance.events.onIAPProducts(productsJSON);
                    }
                });
        }
    }

    public void doPurchase(JSONObject json) {
        log.verbose("json="+json);
        String product_id = sUtil.getString(json, "product_id");
        log.verbose("");
        // A request without product_id is dropped without any event.
        if(product_id==null) return;

        // Found only if the id came back from the most recent fetch_products.
        SkuDetails product = products.get(product_id);
        log.verbose("products="+products);
        log.verbose("product="+product);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product)
                .build();
        log.verbose("");
        // The immediate code is only logged; the purchase outcome arrives later in
        // onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(Control.instance, flowParams).getResponseCode();
        log.verbose("responseCode="+responseCode);
    }

    public void doFetchHistory() {
        log.verbose("");

        // Both queries below use this object as listener, so their two responses are counted
        // against this reset.
        fetchHistoryResultsNum=0;

        // Subscriptions and in-app items are queried separately and may answer in either order.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
        log.verbose("");
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
        log.verbose("");
    }

    public void doConsume(String token) {
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////// EVENTS
////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void ____EVENTS__________(){}
/////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        log.debug("resCode="+billingResult.getResponseCode());
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
            log.debug("OK");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        log.verbose("");
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        log.debug("s="+s);
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        log.debug("list="+list);
        log.verbose("responseCode="+billingResult.getResponseCode());

        // Counted even for failed responses, so the event still fires after two answers whatever
        // their outcome.
        fetchHistoryResultsNum++;

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            for (PurchaseHistoryRecord purchase : list) {
                log.verbose("purchase=" + purchase);
                purchasesHistory.put(purchase.getSku(), purchase);

            }
        }
        // both the subscription and the in-app history have arrived
        if(fetchHistoryResultsNum==2){

            // Built from the whole map: if subscriptions return A and in-app returns B and A, the
            // array holds one entry each for A and B.
            JSONArray historyJSON = new JSONArray();
            for (PurchaseHistoryRecord purchase : purchasesHistory.values()) {
                log.verbose("p=" + purchase);
                JSONObject historyJSONItem = getPurchaseHistoryJSON(purchase);
                historyJSON.put(historyJSONItem);
            }

            Control.instance.events.onIAPPurchaseHistory(historyJSON);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            log.debug("resCode="+billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {

                // Pending or other non-purchased states are skipped without any event.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    log.debug("purchase not completed, state=" + purchase.getPurchaseState());
                    continue;
                }

                // Each completed purchase is consumed, and the frame is told only from the consume
                // callback, so its "code" reflects the consume result rather than the purchase
                // result.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener consumeListener = new ConsumeResponseListener(){
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        log.debug("purchase="+String.valueOf(purchase));

                        try {
                            // purchase is the loop variable, which the listener can capture
                            // because it is effectively final.
                            JSONObject data = getPurchaseJSON(purchase);
                            // For example, a consume answer of OK gives "OK", and ITEM_NOT_OWNED
                            // gives "FAILED".
                            data.put("code", getResponseCodeString(billingResult.getResponseCode()));
                            Control.instance.events.onIAPPurchase(data);
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                };
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Cancellation sends the literal "CANCEL", not the "CANCELED" that
                // getResponseCodeString would give, and carries no purchase data.
                JSONObject data = new JSONObject();
                data.put("code", "CANCEL");
                Control.instance.events.onIAPPurchase(data);
                log.error("cancel");
            } else {
                // Handle any other error codes.
                JSONObject data = new JSONObject();
                // For example, ITEM_ALREADY_OWNED gives "ALREADY_OWNED" and ERROR gives "FAILED".
                data.put("code", getResponseCodeString(billingResult.getResponseCode()));
                Control.instance.events.onIAPPurchase(data);
                log.error("other error");
            }
        }catch (Exception e){
            // Consumes already started earlier in the loop are not undone when an exception lands
            // here, and the frame gets no event for the failure itself.
            log.error(billingResult);
            log.error(purchases);
            log.error(e);
        }
    }


    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        log.debug("list="+list);
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////// UTIL
////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void ____UTIL__________(){}
/////////////////////////////////////////////////////////////////////////////////////////////////////

    private JSONObject getProductJSON(SkuDetails product){
        // When a getter or put fails, the remaining fields are skipped and the partly filled
        // object is still returned, so callers may receive an item missing later keys.
        JSONObject item = new JSONObject();
        try {
            item.put("title", product.getTitle());
            item.put("desc", product.getDescription());
            // The price comes in micros: 1990000 becomes 1.99.
            item.put("price", product.getPriceAmountMicros()/1000000.0);
            item.put("currency", product.getPriceCurrencyCode());
            item.put("id", product.getSku());
            item.put("type", product.getType());
        } catch (Exception e) {
            log.error(product);
            log.error(e);
        }
        return item;
    }

    private JSONObject getPurchaseJSON(Purchase purchase){
        JSONObject item = new JSONObject();
        try {
            item.put("order_id", purchase.getOrderId());
            item.put("product_id", purchase.getSku());
            // The raw purchase JSON is parsed so it nests as an object rather than as a string.
            item.put("data", new JSONObject(purchase.getOriginalJson()));
            item.put("auto_renewing", purchase.isAutoRenewing());
            item.put("signature", purchase.getSignature());
            item.put("purchase_time", purchase.getPurchaseTime());
            item.put("package_name", purchase.getPackageName());
        } catch (Exception e) {
            log.error(purchase);
            log.error(e);
        }
        return item;
    }

    private JSONObject getPurchaseHistoryJSON(PurchaseHistoryRecord purchase){
        JSONObject item = new JSONObject();
        try {
            item.put("product_id", purchase.getSku());
            item.put("data", new JSONObject(purchase.getOriginalJson()));
            item.put("signature", purchase.getSignature());
            item.put("purchase_time", purchase.getPurchaseTime());
        } catch (Exception e) {
            log.error(purchase);
            log.error(e);
        }
        return item;
    }

    /**
     * Maps billing codes to the strings frames receive; every code not listed, such as
     * SERVICE_UNAVAILABLE, becomes "FAILED".
     */
    private String getResponseCodeString(int code){
        switch (code){
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "CANCELED";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ALREADY_OWNED";
        }
        return "FAILED";
    }
}
