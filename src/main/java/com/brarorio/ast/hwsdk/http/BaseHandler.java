package com.brarorio.ast.hwsdk.http;

import android.os.Handler;
import android.os.Looper;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The one way every handler talks to the SDK server: its form values are POSTed to
 * SdkInfoConfig.serverUrl + path, and the JSON answer {"code":..,"message":..,"data":..} is read.
 * A handler names only its path, its values and how it makes its data.
 */
public abstract class BaseHandler {
    private static final String TAG = "BaseHandler";

    /** The server's answer; code -1 when the request failed. data is made for code 1 only. */
    public static class Result {
        public int code;
        public String message;
        public Object data;
    }

    private final String path;
    private final boolean isDebug;
    private final HttpCallBack callBack;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseHandler(String path, boolean isDebug, HttpCallBack callBack) {
        this.path = path;
        this.isDebug = isDebug;
        this.callBack = callBack;
    }

    /** Makes the answer's data into what the caller casts it to; as it came by default. */
    protected Object makeData(Object data) {
        return data;
    }

    /** Sends on a background thread and answers the callback on the main thread. */
    public void post() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = postSync();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 1) {
                            callBack.onSuccess(result.code, result.message, result.data);
                        } else {
                            callBack.onFailure(result.code, result.message, null);
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends and waits for the answer, for callers already on their own thread; no callback. */
    public Result postSync() {
        Result result = new Result();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            String url = SdkInfoConfig.serverUrl + path;
            if (isDebug) {
                LogUtils.i(TAG, "post " + url + " " + form);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            result.message = json.optString("message");
            result.code = json.getInt("code");
            if (result.code == 1) {
                result.data = makeData(json.opt("data"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, path + " failed: " + e);
            result.code = -1;
            result.message = e.toString();
        }
        return result;
    }
}
