package com.brarorio.ast.hwsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's activities. The project has no R class, so resources are found by name in the
 * app's package; BaseFragment hands its look-ups to the two here.
 */
public class BaseActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();

    /** The activity's dialog, if any; dismissed when the activity goes. */
    protected Dialog dialog;

    /** The id of resource name of the type ("layout", "id", "string", ...), 0 when there is none. */
    public static int getResIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringByName(Context context, String name) {
        return context.getString(getResIdByName(context, "string", name));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
