/*
 * Checks that PayCheck.checkOrder, on a device that appears to have Play services, handles an
 * owned in-game purchase and an owned reward purchase differently. The in-game purchase should be
 * sent to pay/google, stored with its signature in the sdk_google_pay table, and consumed. The
 * reward purchase, which has no profile id, should be neither sent nor consumed. The test first
 * joins any FailOrderReTryTask threads, then polls the billing fake and the server's record until
 * both conditions hold.
 */
package com.brarorio.ast.hwsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.task.FailOrderReTryTask;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;
import com.rendalio.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayCheckTest {

    @Test
    public void ownedInGamePurchaseIsSentStoredAndConsumedAndARewardIsLeft() throws Exception {
        SdkServer server = TestSupport.server();
        // Sets the static server URL to the port TestSupport starts its server on, so requests to
        // pay/google reach the recorder.
        SdkInfoConfig.serverUrl = "http://localhost:18093/";
        Application app = RuntimeEnvironment.getApplication();
        // Registers a package under the Play services name with the shadow package manager, so a
        // lookup of that package succeeds.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Clears the owned purchases and products that earlier tests left in the billing fake,
        // which is reset through static methods.
        BillingClient.resetForTest();
        String data = "{\"productId\":\"gem\",\"purchaseToken\":\"check-1\",\"obfuscatedProfileId\":\"O1\"}";
        String reward = "{\"productId\":\"gift\",\"purchaseToken\":\"check-reward\"}";
        // Added first, so the reward is index 0 of the owned list, and the final check reads index
        // 0 to prove it is still owned.
        BillingClient.addOwnedPurchaseForTest(new Purchase(reward, "sig"));
        BillingClient.addOwnedPurchaseForTest(new Purchase(data, "sig"));
        PayCheck.checkOrder(app);
        // The stored-order retry starts first; once it has ended the owned purchase is re-delivered.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins only threads of the retry task class. The list is a snapshot, so a retry
            // thread started after it is taken is not awaited.
            if (thread instanceof FailOrderReTryTask) {
                thread.join();
            }
        }
        // The reward, owned first, is passed over before the in-game purchase is consumed.
        TestSupport.await(() -> BillingClient.ownedPurchasesForTest().size() == 1
                && server.received("pay/google").stream().map(m -> m.get("purchaseData")).anyMatch(data::equals));
        // One owned purchase is left and it is the reward, which shows the in-game purchase was
        // the one consumed.
        assertEquals(reward, BillingClient.ownedPurchasesForTest().get(0).getOriginalJson());
        assertTrue(server.received("pay/google").stream().map(m -> m.get("purchaseData")).noneMatch(reward::equals));
        // Opens the database file the SDK writes. Exactly one row means the in-game purchase was
        // stored once and the reward was not stored at all.
        Cursor cursor = new MySQLiteOpenHelper(app, "sdk_google_pay.db", null).getReadableDatabase()
                .rawQuery("select purchaseData, dataSignature from sdk_google_pay", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(data, cursor.getString(0));
        assertEquals("sig", cursor.getString(1));
        cursor.close();
    }
}
