/*
 * Shows a help page in a web view. Its address comes from a server request started while the view
 * is being created. The back button returns to the user center fragment, and the close button,
 * wired only in portrait, finishes the activity.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.HelpUrlHandler;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout backButton;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String layoutName = SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT ? "ast_mob_sdk_help_portrait" : "ast_mob_sdk_help_landscape";
        View contentView = inflater.inflate(BaseFragment.getResIdByName(getActivity(), "layout", layoutName), container, false);
        if (SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT) {
            View closeView = contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "close_layout"));
            closeView.setOnClickListener(this);
        }
        backButton = (RelativeLayout) contentView
                .findViewById(BaseFragment.getResIdByName(getActivity(), "id", "back_layout"));
        backButton.setOnClickListener(this);
        // The web view is declared final so the asynchronous callback below can configure it and
        // load the page into it.
        final WebView webView = (WebView) contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "help_view"));
        // the help page URL is fetched from the server, then loaded into the web view
        new HelpUrlHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
            // Web settings are applied only once the address arrives, just before loading. The
            // data object is cast to String, so the handler must deliver the URL as a String or
            // this cast throws.
            @Override
            public void onSuccess(int status, String message, Object data) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setWebChromeClient(new WebChromeClient());
                String helpUrl = (String) data;
                webView.loadUrl(helpUrl);
            }

            // On failure nothing is shown, and the web view stays blank while the back and close
            // buttons keep working.
            @Override
            public void onFailure(int status, String message, Object data) {

            }
        }).post();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Back swaps in a new user center fragment through a replace on fl_content. No back-stack
        // entry is added.
        if (view.getId() == backButton.getId()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            UserCenterFragment centerFragment = new UserCenterFragment();
            fragmentTransaction.replace(BaseFragment.getResIdByName(getActivity(), "id", "fl_content"), centerFragment);
            fragmentTransaction.commit();
        } else if (view.getId() == BaseFragment.getResIdByName(getActivity(), "id", "close_layout")) {//关闭按钮
            getActivity().finish();
        }
    }


}
