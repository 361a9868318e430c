// Replacement for the QR library's scanner settings (the library is not served), handed to the
// scanner in its intent; the scanner stand-in has nothing to set, so the settings are dropped.
package com.yzq.zxinglibray.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    public void setDecodeBarCode(boolean decodeBarCode) {
    }

    public void setFullScreenScan(boolean fullScreenScan) {
    }
}
