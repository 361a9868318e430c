// Replacement for the QR library's scanner settings (the library is not served); the scanner
// stand-in has nothing to set, so the settings are dropped.
package com.yzq.zxinglibray.bean;

public class ZxingConfig {

    public void setDecodeBarCode(boolean decodeBarCode) {
    }

    public void setFullScreenScan(boolean fullScreenScan) {
    }
}
