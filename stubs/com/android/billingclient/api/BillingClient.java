// Stand-in for the Google Play Billing library (v3 calls as this project makes them); answers unpaid:
// no product details and no owned purchase unless a test's own call sets them, and a billing flow no
// test prepared ends with ERROR and no purchase. Consuming removes an owned purchase. The state is
// shared, thread-safe and changes at once; listener callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers from static state that every client shares, all of it guarded by the one lock on owned,
 * rather than from the Play service; an instance uses its listener only for billing flow outcomes.
 * Unlike the library, build() accepts a missing listener and needs no enablePendingPurchases()
 * call, startConnection() reports OK and ready at once and never calls
 * onBillingServiceDisconnected, and queryPurchases() ignores the sku type.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> products = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Integer flowResponse;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ownedPurchasesForTest());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (owned) {
            for (String sku : params.skus) {
                if (products.containsKey(sku)) {
                    found.add(products.get(sku));
                }
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow's outcome reaches the PurchasesUpdatedListener; launching itself always succeeds. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code;
        synchronized (owned) {
            code = flowResponse == null ? BillingResponseCode.ERROR : flowResponse;
        }
        List<Purchase> purchases = code == BillingResponseCode.OK ? Collections.singletonList(newPurchase(params)) : null;
        if (purchases != null) {
            addOwnedPurchaseForTest(purchases.get(0));
        }
        post(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (owned) {
            // Consuming a token that no owned purchase carries still answers OK here, where the
            // library reports an error.
            owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    private static Purchase newPurchase(BillingFlowParams params) {
        try {
            return new Purchase(new JSONObject().put("productId", params.skuDetails.getSku())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId).toString(), "stand-in signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code)
                .setDebugMessage(code == BillingResponseCode.OK ? "" : "billing stand-in answered " + code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Test-only: the stand-in answers unpaid until a test calls these.

    public static void addProductForTest(String sku, String currencyCode, long priceAmountMicros) {
        synchronized (owned) {
            products.put(sku, new SkuDetails(sku, currencyCode, priceAmountMicros));
        }
    }

    public static void addOwnedPurchaseForTest(Purchase purchase) {
        synchronized (owned) {
            owned.add(purchase);
        }
    }

    /** OK: each flow then delivers a new purchase of its sku; another code: that code, no purchase. */
    public static void setFlowResponseForTest(int responseCode) {
        synchronized (owned) {
            flowResponse = responseCode;
        }
    }

    public static List<Purchase> ownedPurchasesForTest() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    public static void resetForTest() {
        synchronized (owned) {
            products.clear();
            owned.clear();
            flowResponse = null;
        }
    }
}
