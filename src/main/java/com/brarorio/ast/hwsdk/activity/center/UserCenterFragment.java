/*
 * Builds the user center's main page from a portrait or landscape layout chosen by
 * SdkInfoConfig.orientationType. All its rows share one click handler. A click either closes the
 * host activity or replaces this page in fl_content with the chosen one.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.manager.UserManager;

/**
 * The user center's main page: opens the bind, help and new-game pages into fl_content. The bind
 * row shows only while a user is signed in, since the bind page reads UserManager.userInfo.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout bindButton, helpButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any orientation value other than portrait, including an undefined one, picks the
        // landscape layout.
        String layoutName = SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT ? "ast_mob_sdk_usercenter_portrait" : "ast_mob_sdk_usercenter_landscape";
        View contentView = inflater.inflate(BaseFragment.getResIdByName(getActivity(), "layout", layoutName), container, false);
        // close_layout is looked up only in the portrait layout, so the landscape page gets no
        // close listener.
        if (SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT) {
            View closeView = contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "close_layout"));
            closeView.setOnClickListener(this);
        }
        bindButton = (RelativeLayout) contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "bind_layout"));
        bindButton.setOnClickListener(this);
        // Visibility is set once, when the view is built, so a sign-in while this page is shown is
        // not reflected until it is built again.
        bindButton.setVisibility(UserManager.userInfo == null ? View.GONE : View.VISIBLE);
        helpButton = (RelativeLayout) contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "help_layout"));
        helpButton.setOnClickListener(this);
        // The new-game row's id name comes from NewGameFragment, and its clicks fall through to
        // the last branch of onClick.
        contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", NewGameFragment.LAYOUT_ID)).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == BaseFragment.getResIdByName(getActivity(), "id", "close_layout")) {
            getActivity().finish();
            return;
        }
        // Any view other than close, bind and help opens NewGameFragment, so a new clickable view
        // registered above needs its own branch here.
        Fragment page = view.getId() == bindButton.getId() ? new DsfBindFragment()
                : view.getId() == helpButton.getId() ? new HelpFragment() : new NewGameFragment();
        // The transaction is not added to the back stack, so this page is replaced rather than
        // kept beneath the new one.
        getFragmentManager().beginTransaction()
                .replace(BaseFragment.getResIdByName(getActivity(), "id", "fl_content"), page)
                .commit();
    }
}
