/*
 * Lets the player leave the current account and start a new one. The continue button chooses one
 * of three paths from the platform's current user info. A user with no third-party links must type
 * a required phrase in a warning dialog. A user with at least one link gets a plain confirm
 * dialog. When there is no user at all, creation starts at once. Every confirmed path ends in
 * newPlayer, which asks the platform to create the account and finishes the activity on success.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

public class NewGameFragment extends BaseFragment implements View.OnClickListener {

    public static final String LAYOUT_ID = "newgame_layout";
    private RelativeLayout continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String layoutName = SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT ? "ast_mob_sdk_newgame_portrait" : "ast_mob_sdk_newgame_landscape";
        View contentView = inflater.inflate(BaseFragment.getResIdByName(getActivity(), "layout", layoutName), container, false);
        if (SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT) {
            View closeView = contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "close_layout"));
            closeView.setOnClickListener(this);
        }
        continueButton = (RelativeLayout) contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "continue_layout"));
        continueButton.setOnClickListener(this);
        return contentView;
    }


    @Override
    public void onClick(final View v) {
        // The close id is resolved by name on each click. Only the portrait layout registers this
        // listener on it.
        if (v.getId() == BaseFragment.getResIdByName(getActivity(), "id", "close_layout")) {//关闭按钮
            getActivity().finish();
        } else if (v.getId() == continueButton.getId()) {
            AstGamePlatform sdkCenter = AstGamePlatform.getInstance();
            // a guest account without any bound third-party login must confirm by typing the required text
            if (sdkCenter.getUserInfo() != null && CollectionUtil.isEmpty(sdkCenter.getUserInfo().getDsfInfos())) {
                // The account would be lost with no way back in, so this dialog asks for typed
                // confirmation rather than a single tap.
                final AstDialog dialog = new AstDialog(getActivity());
                dialog.setTitle(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_common_alert_title_warn"));
                dialog.setNegative(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositive(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String needInput = BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_need_input");
                        // The typed text is compared without regard to case against the localized
                        // required phrase. On a mismatch the dialog stays open and the hint string
                        // is shown as a toast.
                        if(dialog.getHintInput().equalsIgnoreCase(needInput)){
                            dialog.dismiss();
                            newPlayer(v);
                        }else{
                            ToastUtil.showToast(getActivity(),BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_hint"));
                        }

                    }
                });
                dialog.setInfo(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_info"));
                dialog.setHint(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_hint"));
                dialog.show();
            }else if(sdkCenter.getUserInfo() != null){
                final AstDialog dialog = new AstDialog(getActivity());
                dialog.setTitle(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_common_alert_title_tip"));
                dialog.setNegative(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositive(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_guest_alert_confirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        newPlayer(v);

                    }
                });
                dialog.setInfo(BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_changeuser_notguest_alert_info"));
                dialog.show();
            }else{
                // With no current user there is nothing to lose, so account creation starts
                // without a dialog.
                newPlayer(v);
            }
        }
    }

    private void newPlayer(View view){
        // On success the hosting activity is finished. On failure nothing happens, and the screen
        // stays open for another try.
        AstGamePlatform.getInstance().newAccount(getActivity(), new LoginCallbackListener() {
            @Override
            public void loginSuccess(int status, UserInfo data) {
                getActivity().finish();
            }

            @Override
            public void loginFail(int status, String msg) {
            }
        });
    }


}
