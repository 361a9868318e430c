/*
 * Keeps one shared instance that holds the application context and the game's listeners, while the
 * signed-in user lives in UserManager. init must come first, because it sets the server address
 * and orientation that every handler and user center page reads. Bind, unbind and new-account
 * calls each post a handler. Each handler's main-thread callback replaces UserManager.userInfo
 * with the returned user before telling the listener, so later getUserInfo and getBindInfo calls
 * see the server's state.
 */
package com.brarorio.ast.hwsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brarorio.ast.hwsdk.activity.center.UserCenterActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.user.BindDsfHandler;
import com.brarorio.ast.hwsdk.http.handler.user.NewAccountHandler;
import com.brarorio.ast.hwsdk.http.handler.user.UnBindDsfHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.pay.PayCheck;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;

import signin.FacebookLogin;
import signin.GoogleSignIn;

/**
 * The SDK's entry point for the channel and the user center pages.
 */
public class AstGamePlatform {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each make one.
     */
    private static AstGamePlatform instance;

    private Context mCtx;
    private PayCallbackListener payCallbackListener;
    private LoginCallbackListener loginCallbackListener;

    public static synchronized AstGamePlatform getInstance() {
        if (instance == null) {
            instance = new AstGamePlatform();
        }
        return instance;
    }

    /**
     * Keeps the application context, takes the page orientation and the server address, then
     * re-delivers owned purchases and retries stored failed orders.
     */
    public void init(Context context, String serverUrl) {
        // The application context outlives the calling activity, so PayGameTask can still open the
        // purchase database through getmCtx after that activity is gone.
        mCtx = context.getApplicationContext();
        // Read only here, so a later rotation does not change it, and the pages keep the layout of
        // the orientation at init.
        SdkInfoConfig.orientationType = context.getResources().getConfiguration().orientation;
        SdkInfoConfig.serverUrl = serverUrl;
        // Comes after serverUrl is set, because BaseHandler builds every request URL from it.
        PayCheck.checkOrder(mCtx);
    }

    /**
     * Null until init has run.
     */
    public Context getmCtx() {
        return mCtx;
    }

    public UserInfo getUserInfo() {
        return UserManager.userInfo;
    }

    public PayCallbackListener getPayCallbackListener() {
        return payCallbackListener;
    }

    public void setPayCallbackListener(PayCallbackListener payCallbackListener) {
        this.payCallbackListener = payCallbackListener;
    }

    /** The channel's listener, told of every new account, also those the user center makes. */
    public void setLoginCallbackListener(LoginCallbackListener loginCallbackListener) {
        this.loginCallbackListener = loginCallbackListener;
    }

    /** The signed-in user's binding of that type ("facebook" or "google"), or null. */
    public DsfInfo getBindInfo(String type) {
        // No user, or a user with no bindings, gives null without entering the loop.
        if (UserManager.userInfo == null || CollectionUtil.isEmpty(UserManager.userInfo.getDsfInfos())) {
            return null;
        }
        for (DsfInfo dsfInfo : UserManager.userInfo.getDsfInfos()) {
            // Returns the first binding whose type matches exactly; the comparison is
            // case-sensitive.
            if (dsfInfo.getType().equals(type)) {
                return dsfInfo;
            }
        }
        return null;
    }

    /**
     * Needs a signed-in user, because the user id is read from UserManager.userInfo before the
     * request is built.
     */
    public void bindFacebook(Activity activity, BindDsfListener listener) {
        FacebookLogin account = new FacebookLogin();
        new BindDsfHandler(UserManager.userInfo.getUserId(), FacebookLogin.TYPE, account.id, account.nickname,
                SdkInfoConfig.isDebugMode, bindCallBack(listener)).post();
    }

    public void bindGoogle(Activity activity, BindDsfListener listener) {
        GoogleSignIn account = new GoogleSignIn();
        new BindDsfHandler(UserManager.userInfo.getUserId(), GoogleSignIn.TYPE, account.id, account.nickname,
                SdkInfoConfig.isDebugMode, bindCallBack(listener)).post();
    }

    /**
     * Sends only the user id and the facebook type; the result comes back through the same
     * callback as a bind.
     */
    public void unBindFacebook(Activity activity, BindDsfListener listener) {
        new UnBindDsfHandler(UserManager.userInfo.getUserId(), FacebookLogin.TYPE, SdkInfoConfig.isDebugMode, bindCallBack(listener)).post();
    }

    public void unBindGoogle(Activity activity, BindDsfListener listener) {
        new UnBindDsfHandler(UserManager.userInfo.getUserId(), GoogleSignIn.TYPE, SdkInfoConfig.isDebugMode, bindCallBack(listener)).post();
    }

    /** The server's answer to a bind or unbind: the returned user becomes the signed-in one. */
    private HttpCallBack bindCallBack(final BindDsfListener listener) {
        return new HttpCallBack() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                // The cast holds because BindDsfHandler and UnBindDsfHandler both make their data
                // a UserInfo.
                UserManager.userInfo = (UserInfo) data;
                // Status is always 1 here, because onSuccess is only called for code 1.
                listener.bindSuccess(1, UserManager.userInfo);
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                // code is the server's code, or -1 when the request itself failed; the signed-in
                // user is left unchanged.
                listener.bindFail(code, message);
            }
        };
    }

    public void newAccount(Activity activity, final LoginCallbackListener listener) {
        new NewAccountHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                UserManager.userInfo = (UserInfo) data;
                listener.loginSuccess(1, UserManager.userInfo);
                // The channel listener also hears of the new account, but it is not told twice
                // when the caller passed that same listener.
                if (loginCallbackListener != null && loginCallbackListener != listener) {
                    loginCallbackListener.loginSuccess(1, UserManager.userInfo);
                }
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                // Only the caller's listener hears of a failure; the channel listener is not told.
                listener.loginFail(code, message);
            }
        }).post();
    }

    public void showUserCenter(Activity activity) {
        // Starts the user center as a new activity on top of the caller.
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
    }
}
