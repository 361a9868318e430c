package com.rendalio;

import android.app.Activity;

/**
 * Declares no members, so it behaves exactly as a plain Activity.
 */
public class comActivity extends Activity {
}
