/*
 * Runs one Google Play in-app purchase for the parameters that the static pay method stores before
 * it starts the activity, with a loading dialog shown the whole time. onCreate checks Play
 * services and connects a BillingClient. It then replays owned purchases to the server, looks up
 * the product's price, has the server create an order and launches the billing flow. Google
 * returns the result through onPurchasesUpdated, which passes each purchase to handlePurchase and
 * then payGame. payGame saves the purchase in a local SQLite table and posts it to the server; on
 * success it deletes the row and consumes the purchase, otherwise it starts PayGameTask.
 */
package com.brarorio.ast.hwsdk.activity.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.log.SdkLogHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.CreateOrderHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.Order;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.task.PayGameTask;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PayActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Shared by every instance and callback. It is set only by pay, so it must be set before
     * onCreate runs; a second pay call replaces it for any instance still open. Keys read: roleId,
     * serverId, product_name, gold, extra, yx, oneTime, appsflyer_id.
     */
    private static Map<String, Object> payParam; //支付参数

    /**
     * Built in onCreate only after the Play services check passes. It stays null if the activity
     * finishes early and is set back to null in onDestroy, which is why payGame and onDestroy
     * check it.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // Logs the "start" charge event; payGame later logs "success" or "fail" with the same
        // role, server, product, gold and extra values.
        EventUtil.log("sdkCharge", userInfo.getUserId(), payParam.get("roleId"), payParam.get("serverId"),
                payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "start");
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View layout = li.inflate(getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"), null);
        LinearLayout linear = (LinearLayout) layout
                .findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView iconImg = (ImageView) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        iconImg.startAnimation(loadingAnimation);
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // Fixed width of 500 pixels, with height wrapping the loading content.
        dialog.addContentView(linear, new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling the dialog only finishes the activity. PayCallbackListener is not told,
        // unlike the payFail path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView tv = (TextView) linear.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        tv.setText(getStringByName(getApplicationContext(), "please_wait"));
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int isAvailable = instance.isGooglePlayServicesAvailable(this);
        // Only a user-resolvable error stops here: Google's resolution dialog is shown with
        // request code 2404, failure is reported and the activity finishes. A success result or an
        // unresolvable error carries on to billing setup.
        if (instance.isUserResolvableError(isAvailable)) {
            instance.getErrorDialog(this, isAvailable, 2404).show();
            Toast.makeText(getApplicationContext(), getStringByName(getApplicationContext(), "not_support_GP_pay"), Toast.LENGTH_SHORT).show();
            PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
            if (payCallbackListener != null) {
                payCallbackListener.payFail(payParam, getStringByName(getApplicationContext(), "not_support_GP_pay"));
            }
            finish();
            return;
        }
        // Registering this activity as listener routes every purchase result from
        // launchBillingFlow to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //处理可能之前未消耗的消息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // queryPurchases is synchronous, so it runs off the main thread. Each
                            // owned INAPP purchase goes through payGame with finish false, so the
                            // activity stays open for the new purchase. consumeAsync starts right
                            // after payGame's post, without waiting for its reply.
                            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (queryPurchases != null && !CollectionUtil.isEmpty(queryPurchases.getPurchasesList())) {
                                List<Purchase> purchasesList = queryPurchases.getPurchasesList();
                                for (Purchase purchase : purchasesList) {
                                    String purchaseData = purchase.getOriginalJson();
                                    String dataSignature = purchase.getSignature();
                                    payGame(purchaseData, dataSignature, false);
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
                    // The product name is used directly as the single SKU id to look up.
                    String productName = (String) payParam.get("product_name");
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productName);
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtil.isEmpty(skuDetailsList)) {
                                // Only the first entry is used; one SKU was requested.
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                String country = skuDetails.getPriceCurrencyCode();
                                long itemOriginalPrice = skuDetails.getPriceAmountMicros();
                                // The pattern and an explicit '.' separator fix the price format
                                // whatever the device locale. For example, 4990000 micros becomes
                                // 4.99, never "4,99".
                                DecimalFormat df = new DecimalFormat("0.00");
                                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                                dfs.setDecimalSeparator('.');
                                df.setDecimalFormatSymbols(dfs);
                                String itemPrice = df.format(itemOriginalPrice / 1000000.0);
                                // The server order is created before the billing flow, so every
                                // purchase started here has an order id to attach. A failed order
                                // request ends the activity through payFail.
                                new CreateOrderHandler((String) payParam.get("yx"),
                                        (String) payParam.get("serverId"),
                                        (String) payParam.get("roleId"),
                                        (String) payParam.get("product_name"),
                                        country, itemPrice.trim(), (String) payParam.get("gold"),
                                        (String) payParam.get("extra"), (String) payParam.get("oneTime"), SdkInfoConfig.isDebugMode,
                                        new HttpCallBack() {
                                            @Override
                                            public void onSuccess(int code, String message, Object data) {
                                                Order order = (Order) data;
                                                BillingFlowParams build = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails)
                                                        .setObfuscatedAccountId(userInfo.getUserId())
                                                        .setObfuscatedProfileId(order.getOrderId())
                                                        .build();
                                                BillingResult billingFlowResult = billingClient.launchBillingFlow(PayActivity.this, build);
                                                // An OK launch only means the Play purchase screen
                                                // opened. The purchase itself arrives later in
                                                // onPurchasesUpdated.
                                                if (billingFlowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                    payFail(getStringByName(getApplicationContext(), "cannot_connect_GP_pay"));
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code, String message, Object data) {
                                                payFail(message);
                                            }
                                        }).post();
                            } else {
                                payFail(getStringByName(getApplicationContext(), "cannot_get_item"));
                            }
                        }
                    });
                } else {
                    payFail(getStringByName(getApplicationContext(), "cannot_connect_GP_pay"));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here, and the activity stays in whatever state it had
                // reached.
                LogUtils.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Handles every failure before a purchase exists: a toast, the game's payFail callback with
     * the current payParam, then finish.
     */
    private void payFail(String msg) {
        Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
        if (payCallbackListener != null) {
            payCallbackListener.payFail(payParam, msg);
        }
        finish();
    }

    /**
     * Delivers one purchase to the server. finish is true for a fresh purchase from handlePurchase
     * and false for the replayed ones in onCreate, so the activity closes only after the new
     * purchase is answered.
     */
    private void payGame(final String purchaseData, final String dataSignature, final boolean finish) {
        // A missing appsflyer_id becomes an empty string, both in the saved row and in the post.
        final String appsflyerId = payParam.get("appsflyer_id") == null ? "" : payParam.get("appsflyer_id").toString();
        SQLiteDatabase database = null;
        try {
            // The row is written before the post, so it exists even if no reply ever comes, and
            // only a code-1 reply deletes it. If the insert throws, the error is logged and the
            // post still happens with database possibly null.
            database = new MySQLiteOpenHelper(getApplicationContext(), "sdk_google_pay.db", null).getWritableDatabase();
            database.execSQL("insert into sdk_google_pay(purchaseData,dataSignature, appsflyer_id) values(?,?,?)",
                    new Object[]{purchaseData, dataSignature, appsflyerId});
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        final SQLiteDatabase finalDatabase = database;
        new GooglePayHandler(purchaseData, dataSignature, appsflyerId, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                // Only code 1 counts as delivered. Any other code behaves like onFailure:
                // PayGameTask starts with the same data and the row is kept, but no toast is
                // shown.
                if (1 != code) {
                    Log.i(TAG, "充值失败开始补单线程");
                    new PayGameTask(purchaseData, dataSignature, appsflyerId, getPackageName()).start();
                } else {
                    try {
                        // Deletes by purchaseData, the same value inserted above, so the matching
                        // row is removed.
                        if (finalDatabase != null) {
                            finalDatabase.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    Log.i(TAG, "充值成功");
                    Toast.makeText(PayActivity.this, getStringByName(getApplicationContext(), "pay_success"), Toast.LENGTH_SHORT).show();
                    try {
                        // The purchase token is read from the purchase JSON. A JSONException skips
                        // consumption, but the success event below is still logged.
                        JSONObject jsonObject = new JSONObject(purchaseData);
                        LogUtils.i(TAG, "购买成功" + purchaseData);
                        // Null after onDestroy; in that case the purchase is not consumed here.
                        if (null != billingClient) {
                            billingClient.consumeAsync(ConsumeParams.newBuilder()
                                    .setPurchaseToken(jsonObject.getString("purchaseToken"))
                                    .build(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + s);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Logged as "success" whenever the server call returns through onSuccess, whatever
                // the code.
                EventUtil.log("sdkCharge", AstGamePlatform.getInstance().getUserInfo().getUserId(),
                        payParam.get("roleId"), payParam.get("serverId"),
                        payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "success");
                if (finish) {
                    PayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                // A transport or server failure shows the server's message, keeps the SQLite row
                // and starts PayGameTask, then logs the "fail" event.
                Toast.makeText(PayActivity.this, message, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "充值失败开始补单线程");
                new PayGameTask(purchaseData, dataSignature, appsflyerId, getPackageName()).start();
                EventUtil.log("sdkCharge", AstGamePlatform.getInstance().getUserInfo().getUserId(),
                        payParam.get("roleId"), payParam.get("serverId"),
                        payParam.get("product_name"), payParam.get("gold"), payParam.get("extra"), "fail");
                if (finish) {
                    PayActivity.this.finish();
                }
            }
        }).post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // endConnection runs only when the client reports ready; otherwise the reference is
            // left as it is.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the game. The parameters go through the static field rather than the Intent,
     * so payParam must not be cleared while the activity runs.
     */
    public static void pay(Map<String, Object> payParam, Context context) {
        PayActivity.payParam = payParam;
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated");
        // OK with purchases sends each one to handlePurchase. USER_CANCELED reports pay_cancel.
        // Every other case, including OK with an empty list, reports pay_fail with Google's debug
        // message; all failure paths finish the activity.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !CollectionUtil.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            payFail(getStringByName(getApplicationContext(), "pay_cancel"));
        } else {
            payFail(getStringByName(getApplicationContext(), "pay_fail") + "：" + billingResult.getDebugMessage());
        }
    }

    /**
     * Sends the raw purchase data and signature to the SDK log endpoint. It then calls the game's
     * paySuccess before the server has confirmed the purchase, and hands the purchase to payGame
     * with finish true.
     */
    private void handlePurchase(Purchase purchase) {
        String purchaseData = purchase.getOriginalJson();
        String dataSignature = purchase.getSignature();
        String logMessage = "pay onActivityResult" + "#" + purchaseData + "#" + dataSignature;
        new SdkLogHandler(logMessage, SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                Log.i(TAG, "sdk日志上报成功");
            }
        }).post();
        PayCallbackListener payCallbackListener = AstGamePlatform.getInstance().getPayCallbackListener();
        if (payCallbackListener != null) {
            payCallbackListener.paySuccess(payParam, purchaseData);
        }
        payGame(purchaseData, dataSignature, true);
    }
}
