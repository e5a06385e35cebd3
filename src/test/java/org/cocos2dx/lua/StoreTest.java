/*
 * Checks Google Play Billing through the Lua bridge: pay, consumeOrder, queryProduct, purchases
 * owned when the connection is made, and the in-app update check. The BillingClient used here
 * keeps a static store of products and owned purchases and answers a purchase flow only when
 * answerFlow is called. Each step therefore sets the store's answer before it reads the reply. A
 * successful purchase is also handed to key -2 with its signed data and signature, apart from the
 * pay reply.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lanveria.googlePay.GooglePayManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StoreTest extends AppTestBase {
    private static final String BUY = "{\"order\":\"o1\",\"productID\":\"gem\",\"payMoney\":\"0.99\",\"currencyCode\":\"USD\",\"uid\":\"u1\"}";

    private static int result(int key) throws Exception {
        return new JSONObject(last(key)).getInt("result");
    }

    private static BillingResult code(int c) {
        return BillingResult.newBuilder().setResponseCode(c).build();
    }

    /**
     * The signature is "sig-" plus the token, so tests can tell purchases apart by it.
     */
    private static Purchase purchase(String token, int state) throws Exception {
        return new Purchase("{\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "sig-" + token);
    }

    @Test
    public void payLaunchesFlowDeliversAndConsumes() throws Exception {
        BillingClient.setProducts(Map.of("gem", "$0.99"));
        lua("pay", 1, BUY); // first use: connection not yet complete
        assertEquals(3, result(1));
        // A request with only an order also gets result 3, and neither call launches a flow.
        lua("pay", 2, "{\"order\":\"o1\"}");
        assertEquals(3, result(2));
        assertTrue(BillingClient.launched.isEmpty());

        // Once connected, pay looks up the sku and launches the flow, passing uid as the account
        // id and the order as the profile id.
        lua("pay", 3, BUY);
        BillingFlowParams f = BillingClient.launched.get(0);
        assertEquals("gem", f.getSkuDetails().getSku());
        assertEquals("u1", f.getObfuscatedAccountId());
        assertEquals("o1", f.getObfuscatedProfileId());
        // A user cancel gives result 2.
        BillingClient.answerFlow(code(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(2, result(3));

        lua("pay", 4, BUY);
        Purchase p = purchase("t1", 0);
        // An OK answer gives result 1, and answerFlow also adds the purchase to the owned list,
        // which the consume step below relies on.
        BillingClient.answerFlow(code(BillingClient.BillingResponseCode.OK), List.of(p));
        JSONObject r = new JSONObject(last(4));
        assertEquals(1, r.getInt("result"));
        assertEquals("o1", r.getString("orderId"));
        assertEquals(p.getOriginalJson(), r.getString("purchaseData"));
        JSONObject d = new JSONObject(last(-2));
        assertEquals(p.getOriginalJson(), d.getString("signedData"));
        assertEquals("sig-t1", d.getString("signature"));

        lua("consumeOrder", 5, d.toString());
        // billingClient is a private field of the manager singleton, so reflection reaches it to
        // check that consuming emptied the owned list.
        Field fc = GooglePayManager.class.getDeclaredField("billingClient");
        fc.setAccessible(true);
        assertTrue(((BillingClient) fc.get(GooglePayManager.getInstance())).queryPurchases("inapp").getPurchasesList().isEmpty());

        // "none" has no price in the store, so only gem is listed.
        lua("queryProduct", 6, "{\"pids\":[\"gem\",\"none\"]}");
        JSONObject q = new JSONObject(last(6));
        assertEquals(1, q.getInt("result"));
        // the code puts a Java list, which org.json writes as a string holding the array
        JSONArray list = new JSONArray(q.get("list").toString());
        assertEquals(1, list.length());
        assertEquals("gem", list.getJSONObject(0).getString("_sku"));
        assertEquals("$0.99", list.getJSONObject(0).getString("_price"));
    }

    @Test
    public void ownedPurchasesDeliveredOnConnect() throws Exception {
        // Only t1, with state 0, reaches key -2; t2, with state 2, is held back.
        BillingClient.setOwnedPurchases(List.of(purchase("t1", 0), purchase("t2", 2)));
        lua("onEngineLoaded", 1, "");
        List<String> got = handed(-2);
        assertEquals(1, got.size());
        assertEquals("sig-t1", new JSONObject(got.get(0)).getString("signature"));
    }

    @Test
    public void updateCheckAnswersAvailability() throws Exception {
        // The update availability is static, so finally restores it to keep later tests on
        // UPDATE_NOT_AVAILABLE.
        try {
            lua("checkAppUpdate", 1, "");
            assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, result(1));
            AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
            lua("checkAppUpdate", 2, "");
            assertEquals(UpdateAvailability.UPDATE_AVAILABLE, result(2));
            AppUpdateManager.setUpdateAvailability(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
            lua("checkAppUpdate", 3, "");
            // While a developer-triggered update is in progress, no reply is handed to key 3 at
            // all.
            assertTrue(handed(3).isEmpty());
        } finally {
            AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        }
    }
}
