/*
 * Lets the user attach an account name to the current user, plus a password for login types where
 * isNeedBind is true. getFragment stores an isAuto flag in the arguments. onCreateView reads that
 * flag to decide whether the title offers a switch to the phone-binding screen, and reads the
 * login type to decide whether the password row is shown and which field's Done key submits.
 * doBind checks the input and calls bindAccount; on success it updates the cached user data, saves
 * the credentials, and either finishes the activity (isAuto) or removes this fragment.
 */
package com.belrevex.overseas.sdk.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.SaveAccountInfoUtil;
import com.belrevex.overseas.sdk.util.Util;

public class BindAccountFragment extends BaseFragment {
    TextView tvAccount;
    TextView tvPwd;
    Button btnBind;

    /**
     * With isAuto true the title gets a switch button to BindPhoneFragment.getFragment(true) and a
     * successful bind finishes the host activity; with false only this fragment is removed.
     */
    public static BaseFragment getFragment(boolean isAuto) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_SWITCH_BTN, isAuto);

        BindAccountFragment fragment = new BindAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same key is read in onCreateView and again in the success handler, so it must match what
     * getFragment writes.
     */
    private static final String SHOW_SWITCH_BTN = "isAuto";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_bind_account, container, false);
        initView(view);
        PasswordFragment.setHint(mActivity, view, -1);
        boolean isAuto = getArguments().getBoolean(SHOW_SWITCH_BTN, false);

        if(isAuto) {
            TitleFragment.setValues(mActivity,view, new TitleFragment.SwitchBtnClickListener() {
                @Override
                public void onClick() {
                    addFragment(BindPhoneFragment.getFragment(true));
                }
            });
            ((ImageView) view.findViewById(R.id.hl_sdk_switch)).setImageResource(R.drawable.hl_sdk_email);
        }else{
            TitleFragment.setValues(mActivity, view);
        }
        // The keyboard's Done key triggers the bind button from the last visible field: the
        // password field when a password is needed, otherwise the account field, since the
        // password row is then hidden.
        TextView doneTextView;
        if (LoginTypeConstants.isNeedBind(AccountManager.getLoginType())) {
            doneTextView = tvPwd;
        }else{
            doneTextView = tvAccount;
            view.findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
        }
        Util.processKeyDone(doneTextView, btnBind);
        // The password field keeps the default typeface and masks the typed characters.
        tvPwd.setTypeface(Typeface.DEFAULT);
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }

    private void initView(View view) {
        tvAccount = view.findViewById(R.id.hl_login_edit_account);
        tvPwd = view.findViewById(R.id.hl_et_pwd);
        btnBind = view.findViewById(R.id.hl_Submit);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });
    }

    public void doBind() {
        final String account = tvAccount.getText().toString();
        final String pwd = tvPwd.getText().toString();
        // The password is checked only when the login type needs binding; otherwise whatever the
        // hidden field holds is sent unchecked.
        if(BelrevexCheckUtil.checkAccountAndToast(mActivity, account)&&(!LoginTypeConstants.isNeedBind(AccountManager.getLoginType())||BelrevexCheckUtil.checkPasswordAndToast(mActivity,pwd))){
            BelrevexHttpMethods.getInstance().bindAccount(mActivity, account, pwd, new ObserverOnNextAndErrorListener<String>() {
                @Override
                public void onNext(String o) {
                    // For bind-needing logins, the stored guest recovery for this uid is replaced
                    // with the new account and password, and the bind and login info get the new
                    // name.
                    if(LoginTypeConstants.isNeedBind(AccountManager.getLoginType())){
                        Long uid=BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
                        AccountManager.removeGuestRecoveryAndStoreNew(uid, account, pwd, 0);
                        BelrevexChannelInfo.getInstance().getBindLoginInfo().setUsername(account);
                        BelrevexChannelInfo.getInstance().getUserLoginInfo().setAccount(account);
                        BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setUsername(account);
                    }
                    // The user's name is updated for every login type, not only for bind-needing
                    // ones.
                    BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setUsername(account);
                    SaveAccountInfoUtil.alertAndSave(account, pwd);
                    // Read from the arguments at success time: isAuto closes the whole activity,
                    // otherwise only this fragment is removed.
                    boolean isAuto = getArguments().getBoolean(SHOW_SWITCH_BTN, false);
                    if(isAuto){
                        mActivity.finish();
                    }else{
                        removeFragment();
                    }
                }

                @Override
                public void onError(BelrevexException e) {
                    // On failure the fragment stays open and the exception message is shown.
                    BelrevexToast.show(mActivity,e.getMessage());
                }
            });
        }
    }

}
