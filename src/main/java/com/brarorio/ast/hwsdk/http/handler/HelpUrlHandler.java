package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.http.BaseHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;

/** Asks the server for the help page's URL; data is that URL as a String. */
public class HelpUrlHandler extends BaseHandler {

    public HelpUrlHandler(boolean isDebug, HttpCallBack callBack) {
        super("help/url", isDebug, callBack);
    }

    @Override
    protected Object makeData(Object data) {
        return String.valueOf(data);
    }
}
