package com.brarorio.ast.hwsdk.task;

import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

/**
 * Re-sends one purchase the server did not confirm, after a pause each time, until the server
 * answers code 1 or the tries run out; on code 1 its row in sdk_google_pay is deleted. A row left
 * after the last try is sent again by FailOrderReTryTask at the next start.
 */
public class PayGameTask extends Thread {
    private static final String TAG = "PayGameTask";
    /** 3 tries 1 s apart: a short bound, so a test reaches it in a few seconds. */
    static final int MAX_TRIES = 3;
    static final long PAUSE_MILLIS = 1000;

    private final String purchaseData;
    private final String signature;
    private final String appsflyerId;
    private final String packageName;

    public PayGameTask(String purchaseData, String signature, String appsflyerId, String packageName) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.appsflyerId = appsflyerId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        for (int i = 1; i <= MAX_TRIES; i++) {
            try {
                Thread.sleep(PAUSE_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            BaseHandler.Result result = new GooglePayHandler(purchaseData, signature, appsflyerId,
                    SdkInfoConfig.isDebugMode, null).postSync();
            LogUtils.i(TAG, packageName + " try " + i + " code " + result.code);
            if (result.code == 1) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(AstGamePlatform.getInstance().getmCtx(), "sdk_google_pay.db", null);
                try {
                    helper.getWritableDatabase().execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{purchaseData});
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    helper.close();
                }
                return;
            }
        }
    }
}
