/*
 * Posts one log string to the server's log path as the form value "log"; the answer's data is
 * passed on unchanged.
 */
package com.brarorio.ast.hwsdk.http.handler.log;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;

/** Sends one log line to the server. */
public class SdkLogHandler extends BaseHandler {

    public SdkLogHandler(String log, boolean isDebug, HttpCallBack callBack) {
        super("log", isDebug, callBack);
        params.put("log", log);
    }
}
