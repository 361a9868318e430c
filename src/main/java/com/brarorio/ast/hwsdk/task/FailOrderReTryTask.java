/*
 * Runs on its own thread once started. It opens the purchase database and copies out every stored
 * row. It then posts each row to the server in turn and deletes the confirmed ones.
 */
package com.brarorio.ast.hwsdk.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.handler.pay.GooglePayHandler;
import com.brarorio.ast.hwsdk.util.MySQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-sends every purchase stored in sdk_google_pay once, and deletes the rows the server
 * confirms with code 1; the others stay for the next start.
 */
public class FailOrderReTryTask extends Thread {
    private static final String TAG = "FailOrderReTryTask";

    private final Context context;

    public FailOrderReTryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Uses the same file name as PayGameTask, so both work on one sdk_google_pay table.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, "sdk_google_pay.db", null);
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            List<String[]> rows = new ArrayList<>();
            // Rows are copied out and the cursor is closed before any request, so no cursor stays
            // open during slow network calls or during the deletes.
            Cursor cursor = database.rawQuery("select purchaseData, dataSignature, appsflyer_id from sdk_google_pay", null);
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
            for (String[] row : rows) {
                // postSync blocks this thread and does not use the null callback; a failed request
                // gives code -1, so the row stays.
                if (new GooglePayHandler(row[0], row[1], row[2], SdkInfoConfig.isDebugMode, null).postSync().code == 1) {
                    // Deletes every row with that purchaseData, so duplicate rows of one purchase
                    // are removed together.
                    database.execSQL("delete from sdk_google_pay where purchaseData=?", new Object[]{row[0]});
                }
            }
        } catch (Exception e) {
            // Any exception ends this pass, and the rows not yet tried wait for the next start.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Closed in finally so the database is released even after an exception.
            helper.close();
        }
    }
}
