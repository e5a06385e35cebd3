// Stand-in for Play Billing 3.x's BillingClient: an empty store until a test sets its products and
// owned purchases; the store's answer to a purchase flow comes from a test's call to answerFlow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    public static final List<BillingFlowParams> launched = Collections.synchronizedList(new ArrayList<>());
    private static volatile BillingClient last;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        last = this;
    }

    // sku -> price; replaces what the store holds.
    public static void setProducts(Map<String, String> skuPrices) {
        products.clear();
        products.putAll(skuPrices);
    }

    public static void setOwnedPurchases(List<Purchase> purchases) {
        owned.clear();
        owned.addAll(purchases);
    }

    // The store's answer to a flow, to the last client built; purchases answered OK become owned.
    public static void answerFlow(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) owned.addAll(purchases);
        last.listener.onPurchasesUpdated(result, purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i("BillingClient", "startConnection");
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
        });
    }

    public void endConnection() {
        Log.i("BillingClient", "endConnection");
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = products.get(sku);
            if (price != null) found.add(new SkuDetails(sku, price));
        }
        Log.i("BillingClient", "querySkuDetailsAsync " + params.getSkusList() + " -> " + found.size());
        main.post(() -> responseListener.onSkuDetailsResponse(ok(), found));
    }

    /**
     * Only records the params and returns OK. The real client opens Google Play's purchase screen,
     * and here nothing reaches the listener until a test calls answerFlow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "launchBillingFlow " + params.getSkuDetails().getSku());
        launched.add(params);
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ok(), new ArrayList<>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        boolean removed = owned.removeIf(p -> token.equals(p.getPurchaseToken()));
        Log.i("BillingClient", "consumeAsync " + token + " removed=" + removed);
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(code).build(), token));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. In the real library, build() throws unless this was called,
         * just as it throws when no listener was set; the build() here accepts both cases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
