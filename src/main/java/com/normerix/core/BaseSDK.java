/*
 * Implements IBaseSDK with methods that do nothing. BaseActivity uses it when getSDK is not
 * overridden, and a channel SDK can extend it to override only what it needs. Void methods return
 * without acting and ignore their arguments, so a message routed to them has no effect. Value
 * getters return null, except handlerMessageWithReturn, which returns an empty string.
 */
package com.normerix.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSDK implements IBaseSDK {
    @Override
    public String getSourceFlag()
    {
        // Null, not an empty string, so callers must check for null before they use the flag.
        return null;
    }

    @Override
    public String getSdkFlag() {
        return null;
    }

    @Override
    public void preInit() throws JSONException {

    }

    @Override
    public void initSdk(Activity activity, Context context)  {

    }

    @Override
    public void login(JSONObject data) throws JSONException {

    }

    @Override
    public void levelup(JSONObject args)  {
    }

    @Override
    public void logout(JSONObject data)  {

    }

    @Override
    public void pay(JSONObject data) throws JSONException {

    }

    @Override
    public void newAccount(JSONObject data)  {

    }

    @Override
    public void thirdLogin(JSONObject data) throws JSONException {

    }

    @Override
    public void thirdBind(JSONObject data) throws JSONException {

    }

    @Override
    public void cancelAccount() {

    }

    @Override
    public void bindAnyAccount() {

    }

    @Override
    public void thirdUnbind(JSONObject data) throws JSONException {

    }

    @Override
    public void thirdInvite(JSONObject data) throws JSONException {

    }

    @Override
    public void bindIdCard() {

    }

    @Override
    public void deliverProductSucc(JSONObject data) throws JSONException {

    }

    @Override
    public void onGameExit(JSONObject data) {

    }

    @Override
    public void onGameStart(JSONObject data) {

    }

    @Override
    public void setPlayerId(JSONObject data) throws JSONException {

    }

    @Override
    public void uploadPlayerInfo(JSONObject data) throws JSONException {

    }

    @Override
    public void getIsBindedInfo(JSONObject data) throws JSONException {

    }

    /**
     * Does nothing here; in BaseActivity, a "setupSdk" message removes the splash through its own
     * check, not through this method.
     */
    @Override
    public void setupSdk(JSONObject data)  {

    }

    @Override
    public void InitOtherSdk() {

    }

    @Override
    public void getPayInfo(JSONObject data) throws JSONException {

    }

    @Override
    public void share(JSONObject data)  {

    }

    @Override
    public void showUserCenter(JSONObject data)  {

    }

    @Override
    public void destory() {

    }

    @Override
    public String NeedPreInit() {
        // Null rather than a yes or no string, so a caller that compares the result has to handle
        // null.
        return null;
    }

    @Override
    public void showPrivacyAgreement() {

    }

    @Override
    public void showLoginView() {

    }

    @Override
    public void handlerMessage(String message) {

    }

    @Override
    public String handlerMessageWithReturn(String method, JSONObject data) {
        // Empty string rather than null, unlike the other value getters here.
        return "";
    }

    @Override
    public void showReviewAction() {

    }

    @Override
    public void aiHelperSetName(JSONObject data) throws JSONException {

    }

    @Override
    public void aiHelperSetUserName(JSONObject data) throws JSONException {

    }

    @Override
    public void aiHelperSetUserId(JSONObject data) throws JSONException {

    }

    @Override
    public void aiHelperSetServerId(JSONObject data) throws JSONException {

    }

    @Override
    public void aiHelperShowElva(JSONObject data) throws JSONException {

    }

    @Override
    public void aiHelperSDKLanguage(JSONObject data) throws JSONException {

    }



}
