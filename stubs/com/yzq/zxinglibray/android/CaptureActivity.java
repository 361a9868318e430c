// Plain stand-in for the QR library's camera scanner screen (the library is not served): shows a line
// saying it is the stand-in; it opens no camera and scans nothing.
package com.yzq.zxinglibray.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("QR scanner stand-in: no camera here");
        setContentView(text);
    }
}
