package com.normerix.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Placeholder splash shown over the Unity view until Unity sends "setupSdk": one solid colour
 * with the app's label in the middle.
 */
public class SplashView extends FrameLayout {

    public SplashView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1f, 0x2a, 0x44));
        TextView label = new TextView(context);
        label.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
