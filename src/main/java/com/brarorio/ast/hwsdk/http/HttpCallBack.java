package com.brarorio.ast.hwsdk.http;

/**
 * A handler's answer, called on the main thread: onSuccess for code 1, onFailure otherwise.
 */
public abstract class HttpCallBack {

    public abstract void onSuccess(int code, String message, Object data);

    /** code is the server's code, or -1 when the request itself failed; data is null. */
    public void onFailure(int code, String message, Object data) {
    }
}
