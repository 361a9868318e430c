/*
 * Tests the resending of stored Google Play orders against a MockWebServer. Its dispatcher counts
 * requests per purchase and answers code 1 only on the try named in confirmAt, and 13001 on every
 * other try. One test lets the SDK's start resend the rows found in sdk_google_pay and delete the
 * confirmed one. The other runs two PayGameTask threads side by side: one should stop at its
 * confirming try, and the other should give up after MAX_TRIES, leaving its row stored.
 */
package com.brarorio.ast.hwsdk.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryTaskTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets a new server whose URL initSdk
     * passes to init.
     */
    private final MockWebServer server = new MockWebServer();
    /** Requests to pay/google per purchase, and the try on which the server confirms one. */
    private final Map<String, Integer> tries = new ConcurrentHashMap<>();
    /**
     * A purchase missing here defaults to 0, which a try count starting at 1 never equals, so the
     * server never confirms it.
     */
    private final Map<String, Integer> confirmAt = new ConcurrentHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MySQLiteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keys the request by the purchaseData field of the form body. The value runs up
                // to the next '&' and is not URL-decoded.
                String purchase = request.getBody().readUtf8().replaceAll("purchaseData=([^&]*).*", "$1");
                // merge adds one and returns the new count. With p1 set to confirm at 2, the first
                // request gets 13001, the second gets code 1 and a third would get 13001 again.
                boolean ok = (int) tries.merge(purchase, 1, Integer::sum) == confirmAt.getOrDefault(purchase, 0);
                return new MockResponse().setBody(ok ? "{\"code\":1,\"message\":\"ok\"}" : "{\"code\":13001,\"message\":\"no\"}");
            }
        });
        server.start();
        // Uses the same database file name as the SDK, so rows written here are the ones its retry
        // reads.
        helper = new MySQLiteOpenHelper(app, "sdk_google_pay.db", null);
    }

    @After
    public void tearDown() throws Exception {
        helper.close();
        server.shutdown();
        // Resets the static URL to the shared recorder's port for later test classes, since init
        // here was given this MockWebServer's URL.
        SdkInfoConfig.serverUrl = "http://localhost:18093/";
    }

    /** The SDK's start (it runs FailOrderReTryTask), returning once that task has ended. */
    private void initSdk() throws InterruptedException {
        AstGamePlatform.getInstance().init(app, server.url("/").toString());
        // Joining every live FailOrderReTryTask makes the return wait until the start-up retry has
        // finished its requests and deletions.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FailOrderReTryTask) {
                thread.join();
            }
        }
    }

    private void store(String purchaseData) {
        // Inserts a row in the shape the SDK stores: purchase data, signature and an empty third
        // column.
        helper.getWritableDatabase().execSQL("insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)",
                new Object[]{purchaseData, "sig", ""});
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("select purchaseData from sdk_google_pay", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void startResendsStoredRowsAndDeletesTheConfirmed() throws Exception {
        store("a");
        store("b");
        confirmAt.put("a", 1);
        initSdk();
        // Each stored row is sent exactly once on start: a is confirmed on its first try and b is
        // refused.
        assertEquals(1, (int) tries.get("a"));
        assertEquals(1, (int) tries.get("b"));
        // Only the confirmed row is deleted; the refused one stays for a later retry.
        assertEquals(List.of("b"), stored());
    }

    @Test
    public void payGameTaskStopsAtFirstConfirmationOrAtItsBound() throws Exception {
        // The SDK starts before any row exists, so its start-up retry sends nothing and the try
        // counts begin empty for the tasks.
        initSdk();
        store("p1");
        store("p2");
        confirmAt.put("p1", 2);
        PayGameTask confirmed = new PayGameTask("p1", "sig", "", app.getPackageName());
        PayGameTask refused = new PayGameTask("p2", "sig", "", app.getPackageName());
        confirmed.start();
        refused.start();
        confirmed.join();
        refused.join();
        assertEquals(2, (int) tries.get("p1"));
        // p2 has no confirmAt entry, so every try is refused and its count equals the task's
        // bound.
        assertEquals(PayGameTask.MAX_TRIES, (int) tries.get("p2"));
        assertEquals(List.of("p2"), stored());
    }
}
