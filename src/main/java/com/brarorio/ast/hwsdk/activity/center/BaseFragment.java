/*
 * Gives the user center fragments the same by-name resource look-ups as activities, by forwarding
 * to BaseActivity's static methods so both use one lookup.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Fragment;
import android.content.Context;

import com.brarorio.ast.hwsdk.activity.BaseActivity;

/** Base of the user center pages, with BaseActivity's look-ups by name. */
@SuppressWarnings("deprecation")
public class BaseFragment extends Fragment {

    public static int getResIdByName(Context context, String type, String name) {
        return BaseActivity.getResIdByName(context, type, name);
    }

    /**
     * Context.getString throws Resources.NotFoundException when the name gives id 0, so a missing
     * string name fails here, not later.
     */
    public static String getStringByName(Context context, String name) {
        return BaseActivity.getStringByName(context, name);
    }
}
