/*
 * Runs PayActivity end to end under Robolectric, with a test BillingClient and either the shared
 * SDK server or a mock server. It covers a confirmed purchase, a purchase the server won't
 * confirm, and the failure paths. Each test starts as the game would: the platform is initialised,
 * user u7 is signed in, and a pay listener records each result into told. pay() starts a payment
 * with fixed parameters, builds the activity that was launched and waits until it finishes. Each
 * test then checks the server's requests, the toast, the local database and the owned purchases.
 */
package com.brarorio.ast.hwsdk.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;
import com.rendalio.TestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private static final String URL = "http://localhost:18093/";
    /**
     * Holds the results in arrival order, as "success <purchaseData>" or "fail <message>".
     */
    private final List<String> told = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();
    private SdkServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Resets the test billing client, whose state is set through static calls, before each
        // test.
        BillingClient.resetForTest();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AstGamePlatform.getInstance().init(game, URL);
        UserManager.userInfo = UserInfo.fromJson(new JSONObject("{\"userId\":\"u7\"}"));
        AstGamePlatform.getInstance().setPayCallbackListener(new PayCallbackListener() {
            public void paySuccess(Map<String, Object> payParam, String purchaseData) {
                told.add("success " + purchaseData);
            }

            public void payFail(Map<String, Object> payParam, String message) {
                told.add("fail " + message);
            }
        });
        for (String key : new String[]{"serverId", "roleId", "yx", "gold", "extra", "oneTime"}) {
            // Every other parameter is its own name plus "1"; for example, serverId becomes
            // "serverId1".
            params.put(key, key + "1");
        }
        params.put("product_name", "gem");
    }

    private void playServices() {
        // Installing a package named for Google Play services makes the device appear to have
        // them; without it, payment fails as unavailable.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(game.getPackageManager()).installPackage(gms);
    }

    /** Pays as the game does and returns the PayActivity once it is closing. */
    private PayActivity pay() {
        PayActivity.pay(params, game);
        // Robolectric does not launch started activities, so the intent is taken and the activity
        // is built by hand.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        TestSupport.await(pay::isFinishing);
        return pay;
    }

    private long rows(Activity activity) {
        // Counts the rows in the local purchase table in sdk_google_pay.db.
        return DatabaseUtils.queryNumEntries(new MySQLiteOpenHelper(activity, "sdk_google_pay.db", null).getReadableDatabase(), "sdk_google_pay");
    }

    @Test
    public void confirmedPurchaseIsToldDeletedAndConsumed() throws Exception {
        playServices();
        // 4990000 is the price in micros, which the order reports as "4.99".
        BillingClient.addProductForTest("gem", "USD", 4990000);
        BillingClient.setFlowResponseForTest(BillingClient.BillingResponseCode.OK);
        PayActivity pay = pay();
        List<Map<String, String>> orders = server.received("pay/createOrder");
        assertEquals("4.99", orders.get(orders.size() - 1).get("price"));
        List<Map<String, String>> sent = server.received("pay/google");
        String purchase = sent.get(sent.size() - 1).get("purchaseData");
        assertEquals("u7", new JSONObject(purchase).getString("obfuscatedAccountId"));
        assertEquals(List.of("success " + purchase), told);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        // Once the server confirms, the stored row is deleted and the purchase consumed, so
        // nothing is left to retry.
        assertEquals(0, rows(pay));
        assertEquals(0, BillingClient.ownedPurchasesForTest().size());
    }

    @Test
    public void unconfirmedPurchaseIsKeptAndRetried() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Orders succeed with id o9, and every other request, including each purchase
                // check, is refused with 13001.
                boolean order = request.getPath().endsWith("pay/createOrder");
                if (request.getPath().endsWith("pay/google")) {
                    checks.incrementAndGet();
                }
                return new MockResponse().setBody(order ? "{\"code\":1,\"message\":\"ok\",\"data\":{\"orderId\":\"o9\"}}"
                        : "{\"code\":13001,\"message\":\"not confirmed\"}");
            }
        });
        mock.start();
        SdkInfoConfig.serverUrl = mock.url("/").toString();
        try {
            playServices();
            BillingClient.addProductForTest("gem", "USD", 4990000);
            BillingClient.setFlowResponseForTest(BillingClient.BillingResponseCode.OK);
            PayActivity pay = pay();
            assertEquals("not confirmed", ShadowToast.getTextOfLatestToast());
            // The first check, then each try of the retry task up to its bound.
            TestSupport.await(() -> checks.get() == 4);
            // An unconfirmed purchase stays both in the table and among the owned billing
            // purchases.
            assertEquals(1, rows(pay));
            List<Purchase> owned = BillingClient.ownedPurchasesForTest();
            assertEquals(1, owned.size());
            assertEquals("o9", owned.get(0).getAccountIdentifiers().getObfuscatedProfileId());
        } finally {
            SdkInfoConfig.serverUrl = URL;
            mock.shutdown();
        }
    }

    @Test
    public void failuresAreShownAndToldToTheGame() {
        // The three failures build on each other: first no Play services, then Play services but
        // no product, then a product whose flow the user cancels.
        pay();
        assertEquals("Google Play payment is not available on this device", ShadowToast.getTextOfLatestToast());
        playServices();
        pay();
        assertEquals("Cannot get the item", ShadowToast.getTextOfLatestToast());
        BillingClient.addProductForTest("gem", "USD", 4990000);
        BillingClient.setFlowResponseForTest(BillingClient.BillingResponseCode.USER_CANCELED);
        pay();
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        // Each failure reaches the listener with the same message as its toast.
        assertEquals(List.of("fail Google Play payment is not available on this device", "fail Cannot get the item",
                "fail Payment cancelled"), told);
    }
}
