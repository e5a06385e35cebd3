/*
 * Connects the game's Lua layer to Google Play Billing for one-time in-app products. A single
 * lazily created instance opens a BillingClient connection when it is built and listens for the
 * main activity's destruction to release it. A purchase first looks up the SKU's details and then
 * launches the billing flow. The update listener reports a status JSON to the Lua callback saved
 * by checkoutPay and passes signed purchase data to Lua key -2 through deliverGoods. Lua later
 * hands that data back to consumeOrder, and owned purchases are re-scanned when the connection
 * comes up and on a timer when delivery data is missing.
 */
package com.lanveria.googlePay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.gameString.GameString;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    private BillingClient billingClient;
    /**
     * Holds only one pending order at a time: requestPurchase overwrites these three fields, and
     * the purchase listener reads whatever values the latest request left.
     */
    private String mCurrencyCode;
    private String mOrderId;
    private String mPayMoney;
    /**
     * Lua callback key set by checkoutPay and used by every onPayResponse call, including results
     * that belong to an earlier request.
     */
    private int mResponseKey;
    private ConsumeResponseListener mConsumeResponseListener;
    /**
     * Counts timer re-scans; it is shared by every timer that delayDeliverGoods starts.
     */
    private int checkCount = 0;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile GooglePayManager INSTANCE = null;

    public static GooglePayManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GooglePayManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GooglePayManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Building the instance needs ContextManager to already hold the application, because both
     * initialize and the callback registration read it.
     */
    private GooglePayManager() {
        this.initialize();
        this.regActivityLifecycleCallbacks();
    }

    /**
     * Each call starts its own timer but resets the shared counter, so overlapping calls keep each
     * other's runs going longer.
     */
    public void delayDeliverGoods() {
        checkCount = 0;

        // Re-check owned purchases every five minutes, at most five times
        final Timer timer = new Timer(true);
        // With a five-minute delay and period, checkOrder runs at 5, 10, 15, 20 and 25 minutes,
        // and the sixth run at 30 minutes cancels the timer. The daemon flag keeps the timer
        // thread from holding the process open.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (checkCount < 5) {
                    checkOrder();
                    checkCount++;
                } else {
                    timer.cancel();
                }
            }
        }, 5 * 60 * 1000, 5 * 60 * 1000);
    }

    /**
     * The client is not rebuilt after endConnection, so later purchase requests fail at the
     * readiness check with result 3.
     */
    public void onDestroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }

        if (activityLifecycleCallbacks != null) {
            ContextManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * Missing keys become empty strings, which requestPurchase rejects for order and productID.
     * Malformed JSON is only printed, and Lua gets no callback.
     */
    public void checkoutPay(int responseKey, String paramsjson) {
        mResponseKey = responseKey;

        try {
            JSONObject data = new JSONObject(paramsjson);
            String orderId = data.optString("order", "");
            String productId = data.optString("productID", "");
            String payMoney = data.optString("payMoney", "");
            String currencyCode = data.optString("currencyCode", "");
            String uid = data.optString("uid", "");

            requestPurchase(productId, orderId, payMoney, currencyCode, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Result codes sent here are 1 for success, 2 for user cancel and 3 for other failures, or a
     * raw billing response code when the SKU lookup fails.
     */
    private void onPurchaseFinished(int result, String orderId, String payMoney, String currencyCode) {
        JSONObject data = new JSONObject();
        try {
            data.put("result", result);
            data.put("payMoney", payMoney);
            data.put("currencyCode", currencyCode);
            data.put("payType", "checkout");
            data.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onPayResponse(data.toString());
    }

    /**
     * Same report as the four-argument form, plus the purchase's original JSON, and used only on
     * success.
     */
    private void onPurchaseFinished(int result, String orderId, String payMoney, String currencyCode, String purchaseData) {
        JSONObject data = new JSONObject();
        try {
            data.put("result", result);
            data.put("payMoney", payMoney);
            data.put("currencyCode", currencyCode);
            data.put("payType", "checkout");
            data.put("orderId", orderId);
            data.put("purchaseData", purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onPayResponse(data.toString());
    }

    public void onPayResponse(String result) {
        LuaCallManager.callLua(mResponseKey, result);
    }

    /**
     * Lua receives result -1 when the query fails and result 1 with a list of _sku and _price
     * entries on success. A null or empty SKU list returns without any callback.
     */
    public void queryProduct(int callbackKey, List<String> inAppSkus) {
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(inAppSkus);
        skuDetailsParams.setType(BillingClient.SkuType.INAPP);

        SkuDetailsParams params = skuDetailsParams.build();
        SkuDetailsResponseListener skuDetailsResponseListener = (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                JSONObject data = new JSONObject();
                try {
                    data.put("result", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCallManager.callLua(callbackKey, data.toString());
                return;
            }

            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }

            JSONObject data = new JSONObject();
            try {
                data.put("result", 1);

                ArrayList<JSONObject> jsonArray = new ArrayList<JSONObject>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("_sku", skuDetails.getSku());
                    jsonObject.put("_price", skuDetails.getPrice());
                    jsonArray.add(jsonObject);
                }
                data.put("list", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LuaCallManager.callLua(callbackKey, data.toString());
        };
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
    }

    /**
     * The order fields are stored before validation, so even a rejected request replaces the
     * values the purchase listener will report.
     */
    public void requestPurchase(String productId, String orderId, String payMoney, String currencyCode, String uid) {

        mPayMoney = payMoney;
        mCurrencyCode = currencyCode;
        mOrderId = orderId;
        // A client that is null, still connecting or already ended fails here, reports result 3
        // and shows a localized toast.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderId) || billingClient == null || !billingClient.isReady()) {
            Log.d("CheckoutManager", "Product id:" + productId + " Order id:" + orderId);
            onPurchaseFinished(3, orderId, payMoney, currencyCode);
            Toast.makeText(ContextManager.getInstance().getApplicationContext(), GameString.getString("sorry_checkoutpay"), Toast.LENGTH_LONG).show();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList);
        skuDetailsParams.setType(BillingClient.SkuType.INAPP);

        SkuDetailsParams params = skuDetailsParams.build();

        SkuDetailsResponseListener listener = (result, skuDetailsList) -> {
            int responseCode = result.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // An already owned item triggers a re-scan that redelivers it instead of a failure
                // report.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    checkOrder();
                } else {
                    onPurchaseFinished(responseCode, orderId, payMoney, currencyCode);
                }
                return;
            }

            // An empty detail list ends the request without any report to Lua.
            if (skuDetailsList.isEmpty()) return;

            SkuDetails skuDetails = skuDetailsList.get(0);
            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
            flowParams.setSkuDetails(skuDetails);
            flowParams.setObfuscatedAccountId(uid);
            flowParams.setObfuscatedProfileId(orderId);
            BillingFlowParams flowParamsBuild = flowParams.build();

            // The flow needs ContextManager's current activity. Its outcome arrives in the
            // purchases-updated listener set up in initialize.
            billingClient.launchBillingFlow(ContextManager.getInstance().getActivity(), flowParamsBuild);
        };

        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Consumption only starts the async call; the listener just logs the outcome, and a client
     * that is not ready gets no retry.
     */
    private void consume(Purchase purchase) {
        Log.d("CheckoutManager", "Consume");

        String purchaseToken = purchase.getPurchaseToken();
        if (billingClient.isReady()) {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchaseToken);

            ConsumeParams consumeParamsBuild = consumeParams.build();
            billingClient.consumeAsync(consumeParamsBuild, mConsumeResponseListener);
        } else {
            Log.d("CheckoutManager", "Consume Failed: billingClient is not ready");
        }
    }

    /**
     * Reads the client's cached owned purchases synchronously. A purchase stays owned until
     * consumed, so each scan delivers it again, and Lua must tolerate repeats.
     */
    public void checkOrder() {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("CheckoutManager", "getPurchases() failed");
            return;
        }

        List<Purchase> purchasesList = result.getPurchasesList();

        if (purchasesList == null) {
            Log.i("CheckoutManager", "queryPurchases: null purchase list");
            return;
        }

        Log.d("CheckoutManager", "checkOrder");
        for (Purchase purchase : purchasesList) {
            // Pending purchases are skipped until a later scan sees them in the purchased state.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                deliverGoods(purchase.getOriginalJson(), purchase.getSignature());
            }
        }
    }

    /**
     * Called once from the constructor; calling it again would replace the client without ending
     * the old connection.
     */
    public void initialize() {
        mConsumeResponseListener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("CheckoutManager", "Consume Success with productId: " + purchaseToken);
            } else {
                Log.d("CheckoutManager", "Consume Failed: " + purchaseToken);
            }
        };

        PurchasesUpdatedListener purchaseUpdateListener = (result, purchases) -> {
            int responseCode = result.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchases == null || purchases.isEmpty()) {
                    Log.d("CheckoutManager", "List<Purchase> is isEmpty");
                    return;
                }

                for (Purchase purchase : purchases) {
                    String originalJson = purchase.getOriginalJson();
                    String signature = purchase.getSignature();
                    Log.d("CheckoutManager", "Purchase data: " + originalJson);
                    Log.d("CheckoutManager", "Data signature: " + signature);
                    // Every purchase in one update is reported with the same stored order fields,
                    // taken from the latest requestPurchase.
                    onPurchaseFinished(1, mOrderId, mPayMoney, mCurrencyCode, originalJson);
                    deliverGoods(originalJson, signature);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.d("CheckoutManager", "Purchase failed: User canceled");
                onPurchaseFinished(2, mOrderId, mPayMoney, mCurrencyCode);
            } else {
                Log.d("CheckoutManager", "Purchase failed: Unknown error");
                onPurchaseFinished(3, mOrderId, mPayMoney, mCurrencyCode);

            }
        };

        BillingClient.Builder builder = BillingClient.newBuilder(ContextManager.getInstance().getApplicationContext());
        builder.setListener(purchaseUpdateListener);
        // The billing library refuses to build a client unless pending purchases are enabled.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // Connecting is asynchronous, so requests made before setup finishes fail the readiness
        // check. The first scan runs once setup succeeds.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("CheckoutManager", "Checking for in-app billing v3 support.");
                int response = result.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    Log.d("CheckoutManager", "In-app billing v3 supported for ");
                    checkOrder();
                } else {
                    Log.d("CheckoutManager", "Error checking for billing v3 support.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("CheckoutManager", "Billing service disconnected.");
            }
        });
    }

    /**
     * The purchaseJson argument is the JSON deliverGoods emits, using its signedData and signature
     * keys. Invalid signedData makes the Purchase constructor throw JSONException, which is only
     * printed.
     */
    public void consumeOrder(int responseKey, String purchaseJson) {

        // A missing key gives an empty string, so the Purchase built from it rejects empty
        // signedData through the same JSONException path.
        try {
            JSONObject data = new JSONObject(purchaseJson);
            String signature = data.optString("signature");
            String signedData = data.optString("signedData");

            consume(new Purchase(signedData, signature));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Purchases without a signature or data are not forwarded; up to five timed re-scans are
     * scheduled to pick them up again.
     */
    public void deliverGoods(String originalJson, String signature) {
        Log.d("CheckoutManager", "deliverGoods:" + originalJson);
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(originalJson)) {
            delayDeliverGoods();
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("signedData", originalJson);
            jsonObj.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Key -2 is a fixed Lua receiver separate from the checkoutPay callback. The signedData
        // and signature keys match what consumeOrder reads back.
        LuaCallManager.callLua(-2, jsonObj.toString());
    }

    private void regActivityLifecycleCallbacks() {

        // Only onActivityDestroyed does anything; the other callbacks are empty because the
        // interface requires them.
        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Comparing with ContextManager's current activity keeps the destruction of other
                // activities from ending billing.
                if (activity == ContextManager.getInstance().getActivity()) {
                    GooglePayManager.this.onDestroy();
                }
            }
        };

        ContextManager.getInstance().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

}
