/*
 * Delivers pre-registration rewards. check stores the caller's role map and context, verifies Play
 * services, connects a BillingClient built on the platform's context and, on a background thread,
 * passes every owned in-app purchase to sendPreRegGift. sendPreRegGift skips in-game purchases,
 * looks up the product's price, formats it and posts it through PreRegisterHandler with the role
 * data, purchase JSON and signature. The purchase is consumed on server success or on failure code
 * 13006; otherwise it stays owned for a later check. The client and the map are static and set by
 * check, which must run before sendPreRegGift is called directly.
 */
package com.brarorio.ast.hwsdk.pay;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.pay.PreRegisterHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreRegisterCheck {
    private static String TAG = PreRegisterCheck.class.getSimpleName();

    private static BillingClient billingClient;

    /**
     * Map from the latest check call; serverId, roleId, extra and yx are cast to String, so those
     * values must be String or null or a ClassCastException is thrown.
     */
    private static Map<String, Object> payParam;
    private static Context mContext ;

    public static void check(Context context, final Map<String, Object> map) {
        mContext = context;
        payParam = map;

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(context);
        // Only a user-resolvable error stops the check; success and other errors carry on.
        if (api.isUserResolvableError(result)) {
            return;
        }

        // The client is built on the platform's stored context, not on the context passed to
        // check.
        final Context ctx = AstGamePlatform.getInstance().getmCtx();
        billingClient = BillingClient.newBuilder(ctx)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtils.i(TAG, "onPurchasesUpdated");
                    }
                })
                .enablePendingPurchases().build();

        // Nothing happens unless setup returns OK, and disconnects are ignored.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Look for owned purchases that may be pre-registration rewards
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // A synchronous query, hence the worker thread; a null result or an
                            // empty list means there is nothing to deliver.
                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            if (purchasesResult != null && !CollectionUtil.isEmpty(purchasesResult.getPurchasesList())) {

                                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                    // Every purchase is passed on, and in-game purchases are
                                    // filtered out inside sendPreRegGift.
                                    sendPreRegGift(purchase);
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

    public static void sendPreRegGift(final Purchase purchase) {
        // Purchases carrying an obfuscated profile id were made in-game, not pre-registration rewards
        if(purchase.getAccountIdentifiers() != null && !StringUtil.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())){
            return ;
        }

        final String purchaseData = purchase.getOriginalJson();
        final String dataSignature = purchase.getSignature();
        // The detail query below asks for this single INAPP product id only.
        String productId = purchase.getSku();
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        int responseCode = billingResult.getResponseCode();
                        // 0 is the OK response code; with any other code or an empty list no post
                        // is made and the purchase stays owned.
                        if (responseCode == 0 && !CollectionUtil.isEmpty(skuDetailsList)) {
                            // Only the first entry is used, matching the single-id query.
                            SkuDetails sku = skuDetailsList.get(0);

                            String priceCurrency = sku.getPriceCurrencyCode();
                            long priceAmount = sku.getPriceAmountMicros();

                            DecimalFormat format = new DecimalFormat("0.00");
                            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                            // Fixing the separator keeps the amount as, for example, 1.99 even in
                            // locales whose default decimal separator is a comma.
                            decimalFormatSymbols.setDecimalSeparator('.');
                            format.setDecimalFormatSymbols(decimalFormatSymbols);
                            // Micros are divided by one million and printed with exactly two
                            // decimals: 1990000 micros gives 1.99, and 500000 micros gives 0.50.
                            String amount = format.format(priceAmount * 1.0D / (1000 * 1000));

                            new PreRegisterHandler((String) payParam.get("serverId"), (String) payParam.get("roleId"), amount, (String) payParam.get("extra"), priceCurrency, productId, (String) payParam.get("yx"), purchaseData, dataSignature, SdkInfoConfig.isDebugMode, new HttpCallBack() {
                                @Override
                                public void onSuccess(int code, String msg, Object obj) {
                                    // Consuming after a successful post removes the reward from
                                    // owned purchases, so the next check will not send it again;
                                    // the result is only logged.
                                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                            LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + s);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int code, String msg, Object obj) {
                                    // Failure code 13006 also leads to a consume; on any other
                                    // failure code the purchase stays owned and is sent again on
                                    // the next check.
                                    if(code == 13006 ){
                                        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                                LogUtils.i(TAG, "comsume:" + billingResult.getDebugMessage() + "----" + s);
                                            }
                                        });
                                    }

                                    LogUtils.i(TAG, "send pre-reg gift code:" + code);
                                }
                            }).post();
                        }

                    }
                });
    }


}
