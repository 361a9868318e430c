/*
 * Shows the user center by loading its layout by name, and on a fresh start puts the main page
 * fragment into the fl_content container.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the user center pages in fl_content, starting with the main page.
 */
public class UserCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseFragment.getResIdByName(this, "layout", "ast_mob_sdk_usercenter_activity"));
        // On recreation the fragment manager restores the page that was shown, so adding one again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(BaseFragment.getResIdByName(this, "id", "fl_content"), new UserCenterFragment())
                    .commit();
        }
    }
}
