/*
 * Shows the account screen where the logged-in user links or unlinks Facebook and Google logins.
 * On creation it inflates the portrait or landscape layout and wires the click handlers. It also
 * marks each provider found in the user's third-party entries as linked and shows that entry's
 * nickname. Tapping a provider button asks the platform singleton whether that provider is linked.
 * If it is not, the bind flow starts; if it is, a confirmation dialog runs the unbind flow. Each
 * flow's listener updates the same button background, label and name view in place, with no reload
 * of the screen.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.util.List;

public class DsfBindFragment extends BaseFragment implements View.OnClickListener {


    /**
     * These views are captured once in onCreateView. The click handlers and the asynchronous bind
     * and unbind listeners all write to the same instances, so onClick only works after the view
     * has been created.
     */
    private RelativeLayout backButton, fbBtn, googleBtn;
    private TextView bindFb, bindGoogle, fbName, googleName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The global orientation setting picks the layout. The same value decides below whether a
        // close view exists to be wired.
        String layoutName = SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT ? "ast_mob_sdk_usercenter_bind_portrait" : "ast_mob_sdk_usercenter_bind_landscape";
        View contentView = inflater.inflate(BaseFragment.getResIdByName(getActivity(), "layout", layoutName), container, false);
        // Only the portrait layout gets a close listener. In landscape, nothing registers this
        // fragment on close_layout, so the close branch in onClick cannot be reached from that
        // layout.
        if (SdkInfoConfig.orientationType == Configuration.ORIENTATION_PORTRAIT) {
            View closeView = contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "close_layout"));
            closeView.setOnClickListener(this);
        }
        backButton = (RelativeLayout) contentView.findViewById(BaseFragment.getResIdByName(getActivity(), "id", "back_layout"));
        backButton.setOnClickListener(this);

        fbBtn = (RelativeLayout) contentView.findViewById(getResIdByName(getActivity(), "id", "bindFb_btn"));
        fbBtn.setOnClickListener(this);
        googleBtn = (RelativeLayout) contentView.findViewById(getResIdByName(getActivity(), "id", "bindGoogle_btn"));
        googleBtn.setOnClickListener(this);
        bindFb = (TextView) contentView.findViewById(getResIdByName(getActivity(), "id", "tobind_facebook"));
        bindGoogle = (TextView) contentView.findViewById(getResIdByName(getActivity(), "id", "tobind_google"));
        fbName = (TextView) contentView.findViewById(getResIdByName(getActivity(), "id", "facebook_name"));
        googleName = (TextView) contentView.findViewById(getResIdByName(getActivity(), "id", "google_name"));
        // The user is read from static state, so a user must already be logged in. If userInfo is
        // null, getDsfInfos throws before the screen is shown.
        List<DsfInfo> dsfInfoList = UserManager.userInfo.getDsfInfos();
        // When the list is empty, both buttons keep the unlinked look defined in the layout.
        if(!CollectionUtil.isEmpty(dsfInfoList)){
            for (DsfInfo dsfInfo : dsfInfoList) {
                // Entries whose type is neither google nor facebook are ignored. If two entries
                // share a type, the later one's nickname wins, because each match overwrites the
                // text.
                if (dsfInfo.getType().equals("google")) {
                    bindGoogle.setBackgroundResource(getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tounbind"));
                    bindGoogle.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                    googleName.setText(dsfInfo.getNickname());
                } else if (dsfInfo.getType().equals("facebook")) {
                    bindFb.setBackgroundResource(getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tounbind"));
                    bindFb.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                    fbName.setText(dsfInfo.getNickname());
                }
            }
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        AstGamePlatform sdkCenter = AstGamePlatform.getInstance();
        // Views are told apart by comparing ids. Back replaces the fl_content container with a
        // fresh user center fragment and adds no back-stack entry.
        if (view.getId() == backButton.getId()) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            UserCenterFragment centerFragment = new UserCenterFragment();
            fragmentTransaction.replace(BaseFragment.getResIdByName(getActivity(), "id", "fl_content"), centerFragment);
            fragmentTransaction.commit();
        } else if (view.getId() == BaseFragment.getResIdByName(getActivity(), "id", "close_layout")) {//关闭按钮
            getActivity().finish();
        } else if (view.getId() == fbBtn.getId()) {
            // Whether a provider counts as linked comes from the platform's getBindInfo at click
            // time, not from the labels on screen. A null result starts the bind flow; anything
            // else goes to the unlink confirmation.
            if (sdkCenter.getBindInfo("facebook") == null) {
                sdkCenter.bindFacebook(getActivity(), new BindDsfListener() {
                    @Override
                    public void bindSuccess(int status, UserInfo userInfo) {
                        ToastUtil.showToast(getActivity(), BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_bind_bind_success"));
                        bindFb.setBackgroundResource(BaseFragment.getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tounbind"));
                        bindFb.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                        // Only the facebook entry updates the name view. If the returned list has
                        // no such entry, the name text stays as it was.
                        for (DsfInfo dsfInfo : userInfo.getDsfInfos()) {
                            if (dsfInfo.getType().equals("facebook")) {
                                fbName.setText(dsfInfo.getNickname());
                            }
                        }
                    }

                    @Override
                    public void bindFail(int status, String message) {
                        // The failure message is shown exactly as the platform sends it.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                unbind("facebook");
            }
        } else if (view.getId() == googleBtn.getId()) {
            if (sdkCenter.getBindInfo("google") == null) {
                // This mirrors the Facebook branch for Google, using the google type string and
                // the Google views.
                sdkCenter.bindGoogle(getActivity(), new BindDsfListener() {
                    @Override
                    public void bindSuccess(int status, UserInfo userInfo) {
                        ToastUtil.showToast(getActivity(), BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_bind_bind_success"));
                        bindGoogle.setBackgroundResource(BaseFragment.getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tounbind"));
                        bindGoogle.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tounbind"));
                        for (DsfInfo dsfInfo : userInfo.getDsfInfos()) {
                            if (dsfInfo.getType().equals("google")) {
                                googleName.setText(dsfInfo.getNickname());
                            }
                        }
                    }

                    @Override
                    public void bindFail(int status, String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                unbind("google");
            }
        }
    }

    /**
     * Builds a confirmation dialog whose cancel button only dismisses it. Confirm calls the
     * platform unbind for the given type. The dialog stays open until the listener reports back,
     * and both success and failure then dismiss it. A type other than facebook or google makes
     * confirm do nothing, and the dialog stays open.
     */
    private void unbind(final String type) {
        final AstDialog dialog = new AstDialog(getActivity());
        dialog.setTitle(BaseFragment.getStringByName(getActivity(), "ast_mob_sdk_common_alert_title_tip"));
        dialog.setNegative(BaseFragment.getStringByName(getActivity(), "ast_mob_sdk_bind_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive(BaseFragment.getStringByName(getActivity(), "ast_mob_sdk_bind_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("facebook")) {
                    AstGamePlatform.getInstance().unBindFacebook(getActivity(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int status, UserInfo userInfo) {
                            ToastUtil.showToast(getActivity(), BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_bind_unbind_success"));
                            // After unlinking, the button goes back to the link look. The name
                            // view shows the provider's generic label instead of a nickname.
                            bindFb.setBackgroundResource(BaseFragment.getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tobind"));
                            bindFb.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tobind"));
                            fbName.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_facebook"));
                            dialog.dismiss();
                        }

                        @Override
                        public void bindFail(int status, String message) {
                            ToastUtil.showToast(getActivity(),message);
                            dialog.dismiss();
                        }
                    });
                } else if (type.equals("google")) {
                    AstGamePlatform.getInstance().unBindGoogle(getActivity(), new BindDsfListener() {
                        @Override
                        public void bindSuccess(int status, UserInfo userInfo) {
                            ToastUtil.showToast(getActivity(), BaseFragment.getStringByName(getActivity(),"ast_mob_sdk_bind_unbind_success"));
                            bindGoogle.setBackgroundResource(BaseFragment.getResIdByName(getActivity(), "drawable", "ast_mob_sdk_bg_btn_tobind"));
                            bindGoogle.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_tobind"));
                            googleName.setText(getStringByName(getActivity(),"ast_mob_sdk_bind_google"));
                            dialog.dismiss();
                        }

                        @Override
                        public void bindFail(int status, String message) {
                            ToastUtil.showToast(getActivity(),message);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // The message text is set after both buttons are configured, and the dialog is shown last.
        dialog.setInfo(BaseFragment.getStringByName(getActivity(), "ast_mob_sdk_bind_unbind_alert"));
        dialog.show();
    }
}
