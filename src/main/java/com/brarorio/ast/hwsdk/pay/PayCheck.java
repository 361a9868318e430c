package com.brarorio.ast.hwsdk.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.task.FailOrderReTryTask;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.List;

/**
 * On start, retries stored failed orders, then sends every owned in-app purchase made in game to
 * the server, records it in the local database and consumes it.
 */
public class PayCheck {
    private static String TAG = PayCheck.class.getSimpleName();

    /**
     * Context from the latest checkOrder call; payGame's callbacks read its package name, so it
     * must be set before any purchase is posted.
     */
    private static Context mContext;

    /**
     * Replaced on each checkOrder call; the worker thread and the consume calls read this static
     * field at run time rather than a captured local.
     */
    private static BillingClient billingClient;

    public static void checkOrder(final Context context) {
        mContext = context;
        // The retry task starts before the Play services check and regardless of its result, so
        // stored failed orders are retried even when billing is skipped below.
        FailOrderReTryTask failOrderReTryTask = new FailOrderReTryTask(context);
        failOrderReTryTask.start();


        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(context);
        // Returns only for an error the user could resolve; success, and errors that cannot be
        // resolved, fall through to building the client.
        if (api.isUserResolvableError(result)) {
            return;
        }

        // The update listener only logs, since this class finds owned purchases by querying rather
        // than by reacting to new ones.
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtils.i(TAG, "onPurchasesUpdated");
                    }
                })
                .enablePendingPurchases()
                .build();

        // All work happens in the setup callback; a setup result other than OK, or a disconnect,
        // does nothing and no reconnect is tried.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Re-deliver and consume any purchases still owned by the user
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // queryPurchases is synchronous, which is why it runs on this thread
                            // rather than in the callback; only INAPP items are listed, and a null
                            // result or empty list ends the thread with no work.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (purchasesResult != null && !CollectionUtil.isEmpty(purchasesResult.getPurchasesList())) {
                                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                    // Without an obfuscated profile id it is a pre-registration
                                    // reward: it stays owned for PreRegisterCheck.
                                    if (purchase.getAccountIdentifiers() == null || StringUtil.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                                        continue;
                                    }
                                    String purchaseData = purchase.getOriginalJson();
                                    String dataSignature = purchase.getSignature();
                                    // The server post is asynchronous and the loop does not wait
                                    // for it, so the insert and consume below happen whatever the
                                    // server replies; an unconfirmed order is then left to
                                    // PayGameTask and the stored row.
                                    payGame(purchaseData, dataSignature);

                                    // Keep a local record of the order for later retries
                                    MySQLiteOpenHelper mySQLiteOpenHelper = null;
                                    try {
                                        String appsflyer_id = SdkInfoConfig.appsflyer_id;
                                        // Each purchase opens its own helper on sdk_google_pay.db
                                        // and closes it in finally; a failed insert is only logged
                                        // and does not stop the consume.
                                        mySQLiteOpenHelper = new MySQLiteOpenHelper(context, "sdk_google_pay.db", null);
                                        SQLiteDatabase sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
                                        String sql = "insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)";
                                        // String.valueOf turns a null value into the text null
                                        // instead of failing the insert.
                                        sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(purchaseData), String.valueOf(dataSignature), String.valueOf(appsflyer_id)});
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage(), e);
                                    } finally {
                                        try {
                                            if (mySQLiteOpenHelper != null) {
                                                mySQLiteOpenHelper.close();
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }


                                    // Consuming by purchase token ends ownership, so the next
                                    // query no longer returns this purchase; the result is only
                                    // logged.
                                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                            LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + s);
                                        }
                                    });
                                }
                            }
                        }

                    }).start();


                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


    }


    /**
     * Posts one purchase through GooglePayHandler with the AppsFlyer id and debug flag as they
     * stand at call time.
     */
    private static void payGame(String purchaseData, String dataSignature) {
        String appsflyer_id = SdkInfoConfig.appsflyer_id;
        new GooglePayHandler(purchaseData, dataSignature, appsflyer_id, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object obj) {
                // Code 1 is the only success; any other code, like an onFailure callback, starts a
                // PayGameTask with the same data and the stored context's package name.
                if (1 == code) {
                    LogUtils.i(TAG, "\u8d2d\u4e70\u6210\u529f" + purchaseData);
                } else {
                    // Server did not confirm the order; start the retry task
                    Log.i(TAG, "\u5145\u503c\u5931\u8d25\u5f00\u59cb\u8865\u5355\u7ebf\u7a0b");
                    PayGameTask payGameTask = new PayGameTask(purchaseData, dataSignature, appsflyer_id, mContext.getPackageName());
                    payGameTask.start();
                }
            }

            @Override
            public void onFailure(int code, String msg, Object obj) {
                Log.i(TAG, "\u5145\u503c\u5931\u8d25\u5f00\u59cb\u8865\u5355\u7ebf\u7a0b");
                // The same retry path as a non-1 code, and each failure starts its own task for
                // that order.
                PayGameTask payGameTask = new PayGameTask(purchaseData, dataSignature, appsflyer_id, mContext.getPackageName());
                payGameTask.start();
            }
        }).post();
    }


}
