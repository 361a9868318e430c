/*
 * Routes JSON messages between the Unity game and native code. callNative and callNativeWithReturn
 * parse a message, switch on its "action" field ignoring case, handle device features such as
 * vibration and identifiers through DeviceUtils, and hand any other action to ChannelManager.
 * callUnity goes the other way: it packs an action and a string map into JSON and sends it to the
 * Unity object and method named in the "init" message. Until that message arrives, callUnity drops
 * everything.
 */
package com.normerix.core;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidBridge 用来处理Unity回调
 */
public class AndroidBridge {

    /**
     * Static, so every bridge instance shares the target set by the latest "init" message; both
     * names stay null until then.
     */
    private static String gameObjectName;
    private static String functionName;

    public void callNative(String message) {
        try {
            JSONObject data = new JSONObject(message);
            String action = data.getString("action");
            Log.i("call native ",action);
            // A message without "action" throws on the line above and is only logged by the catch,
            // so no action runs.
            if ("init".equalsIgnoreCase(action)) {
                gameObjectName = data.getString("gameObjectName");
                functionName = data.getString("functionName");
                ChannelManager.InitOtherSdk();
            } else if ("vibrate".equalsIgnoreCase(action)) {
                // The type defaults to "1", the single-duration vibration; only "2" selects the
                // pattern form.
                String vibrate = "1";
                if(data.has("type")){
                    vibrate=data.getString("type");
                }
                if(vibrate!=null&&"2".equalsIgnoreCase(vibrate)){
                    JSONArray pattern=data.getJSONArray("pattern");
                    // Repeat is false when the key is absent; a pattern such as [0, 200, 100, 200]
                    // is copied element by element into an int array of length 4.
                    boolean repeat=data.has("repeat")&&data.getBoolean("repeat");
                    int[] patternInts=new int[pattern.length()];
                    for(int i=0;i<patternInts.length;i++){
                        patternInts[i]=pattern.getInt(i);
                    }

                    DeviceUtils.vibrate(patternInts,repeat);
                }else{
                    // Time falls back to 1 when absent.
                    int time = data.has("time")?data.getInt("time"):1;
                    DeviceUtils.vibrate(time);
                }

            } else {
                // Every action other than init and vibrate goes to ChannelManager together with
                // the whole parsed object.
                ChannelManager.DispathMessage(action, data);
            }
        } catch (JSONException e) {
            Log.w("Unity", String.format("json解析失败, jsonStr:%s, error:%s", message, e.getMessage()));
        }
    }

    /**
     * Returns quietly until "init" has set both target names.
     */
    public void callUnity(String action, Map<String, String> data) {
        if (gameObjectName == null || functionName == null) {
            return;
        }
        if (data == null) {
            data = new HashMap<>();
        }
        // Writes into the caller's map, replacing any "action" entry it already had.
        data.put("action", action);
        Log.i("查看推送相关信息","action="+action+"args="+data.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // Any failure while building or sending the JSON is only logged.
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (Exception e) {
            Log.w("Unity", String.format("call unity failed, json构建失败, data:%s, error:%s", data, e.getMessage()));
        }
    }

    public String callNativeWithReturn(String message) {
        try {
            JSONObject data= new JSONObject(message);
            String action = data.getString("action");
            Log.i("call native", action);
            if ("getDeviceId".equalsIgnoreCase(action)) {
                return DeviceUtils.getDeviceId();
            } else if("getAstId".equalsIgnoreCase(action)){
                return DeviceUtils.getAstId();
            }else if("getNetworkAndBatteryInfo".equalsIgnoreCase(action)){
                // The network and battery map comes back as a flat JSON object of string values.
                Map<String, String> info=DeviceUtils.getNetworkAndBatteryInfo();
                JSONObject jsonObject=new JSONObject();
                for(Map.Entry<String,String> entry : info.entrySet()) {
                    jsonObject.put(entry.getKey(),entry.getValue());
                }
                return jsonObject.toString();
            }
            else if("getNetworkType".equalsIgnoreCase(action)){
                return String.valueOf(DeviceUtils.getNetWorkType());
            }
            else if("getGaId".equalsIgnoreCase(action)){
                return DeviceUtils.getGaId();
            }
            else if("getAndroidId".equalsIgnoreCase(action)){
                return DeviceUtils.getAndroidId();
            }
            else if("getAstAndroidId".equalsIgnoreCase(action)){
                return DeviceUtils.getAstAndroidId();
            } else if("needPreInit".equalsIgnoreCase(action)){
                return ChannelManager.NeedPreInit();
            }
            else {
                return ChannelManager.DispathMessagWithReturn(action,data);
            }
        } catch (JSONException e) {
            Log.w("Unity", String.format("json解析失败, jsonStr:%s, error:%s", message, e.getMessage()));
            // An unparseable message or a missing action yields an empty string rather than null.
            return "";
        }
    }
}
