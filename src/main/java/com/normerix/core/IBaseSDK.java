/*
 * Declares what a platform SDK adapter must offer the game: setup, login, logout and account
 * binding, payment and delivery, sharing, identity checks, player data upload, a set of help-desk
 * calls, and generic messages. Most calls take their arguments as a JSONObject, and many declare
 * JSONException, which JSONObject getters throw for missing or mistyped fields. The interface
 * fixes no call order; initSdk hands the adapter the Activity and Context it works with.
 */
package com.normerix.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public interface IBaseSDK {

    public void initSdk(Activity activity, Context context);

    public void setupSdk(JSONObject jsonObject);


    public void showLoginView();

    public void login(JSONObject jsonObject) throws JSONException;

    public void logout(JSONObject jsonObject);

    public void cancelAccount();

    public void newAccount(JSONObject jsonObject);

    public void pay(JSONObject jsonObject) throws JSONException;

    public void share(JSONObject jsonObject);

    public void handlerMessage(String msg);

    /**
     * Unlike handlerMessage, this returns a string result to the caller, with extra arguments
     * passed in the JSON object.
     */
    String handlerMessageWithReturn(String msg, JSONObject jsonObject);

    public void onGameStart(JSONObject jsonObject);

    public void onGameExit(JSONObject jsonObject);

    public void showUserCenter(JSONObject jsonObject);

    public void levelup(JSONObject jsonObject);

    public void showPrivacyAgreement();

    public void deliverProductSucc(JSONObject jsonObject) throws JSONException;

    public void showReviewAction();

    public void destory();

    // 实名
    public void preInit() throws JSONException;
    public void bindAnyAccount();
    public void bindIdCard();
    // 获取实名信息
    public void getIsBindedInfo(JSONObject jsonObject) throws JSONException;

    public void InitOtherSdk();

    // sdk source flag
    public String getSourceFlag();

    /**
     * Pairs with getSourceFlag; each returns an identifying string whose content is set by the
     * implementation.
     */
    public String getSdkFlag();

    /*AI helper SDK Interface*/
    // AI helpershow interface
    public void aiHelperShowElva(JSONObject jsonObject) throws JSONException;
    // AI helper set server id
    public void aiHelperSetServerId(JSONObject jsonObject) throws JSONException;
    // AI helper set user id
    public void aiHelperSetUserId(JSONObject jsonObject) throws JSONException;
    // AI helper set name
    public void aiHelperSetName(JSONObject jsonObject) throws JSONException;
    // AI helper set user name
    public void aiHelperSetUserName(JSONObject jsonObject) throws JSONException;
    // AI helper SDK language
    public void aiHelperSDKLanguage(JSONObject jsonObject) throws JSONException;


    //邀请码
    public void thirdInvite(JSONObject jsonObject) throws JSONException;
    //获取支付信息
    public void getPayInfo(JSONObject jsonObject) throws JSONException;
    //上传角色信息
    public void uploadPlayerInfo(JSONObject jsonObject) throws JSONException;
    //第三方绑定
    public void thirdBind(JSONObject jsonObject) throws JSONException;
    //第三方解绑
    public void thirdUnbind(JSONObject jsonObject) throws JSONException;
    //第三方登录
    public void thirdLogin(JSONObject jsonObject) throws JSONException;

    // setPlayerId
    public void setPlayerId(JSONObject jsonObject) throws JSONException;


    /**
     * Returns a String rather than a boolean; what it holds is decided by each implementation.
     */
    public String NeedPreInit();
}
