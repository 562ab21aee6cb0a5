/*
 * Registers a new account, or binds an account to the device's current account, from the form's
 * account and password fields. Only one of the two buttons is shown, chosen by whether the device
 * account is still unbound, and the keyboard's done key presses that button. Registration
 * validates the input and sends one request. On success it broadcasts the login, stores the
 * account, shows the save prompt and finishes the activity. Binding validates the input, runs a
 * trial login first, and then sends the bind request. Errors from both of these steps are shown as
 * toasts.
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
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.SaveAccountInfoUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;

public class RegistAccountFragment extends BaseFragment implements View.OnClickListener {
    TextView accountView;
    Button btnRegist;
    Button btnBindAccount;
    TextView tvPwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_regist_account, container, false);
        initView(view);
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);

        // An unbound device account gets the bind button. Otherwise the register button is shown.
        if (BelrevexChannelInfo.getInstance().isCurrentDeviceAccountAndNotBind()) {
            btnBindAccount.setVisibility(View.VISIBLE);
            btnRegist.setVisibility(View.GONE);
            //当按system键盘的确认按钮的时候
            Util.processKeyDone(tvPwd, btnBindAccount);
        } else {
            btnBindAccount.setVisibility(View.GONE);
            btnRegist.setVisibility(View.VISIBLE);
            Util.processKeyDone(tvPwd, btnRegist);
        }
        TextView tv_agreement = view.findViewById(R.id.hl_pwd_btn010);
        UISwitchUtil.privacyAgreement(mActivity, tv_agreement);

        //Style
        tvPwd.setTypeface(Typeface.DEFAULT);
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }

    private void initView(View view) {
        accountView = view.findViewById(R.id.hl_login_edit_account);
        tvPwd = view.findViewById(R.id.hl_et_pwd);
        btnBindAccount = view.findViewById(R.id.hl_Bind_account);
        btnRegist = view.findViewById(R.id.hl_Submit);

        // Both buttons get the listener even though only one is visible. onClick tells them apart
        // by id.
        view.findViewById(R.id.hl_Submit).setOnClickListener(this);
        view.findViewById(R.id.hl_Bind_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            doRegist();
        } else if (v.getId() == R.id.hl_Bind_account) {
            bindAccount();
        }
    }

    public void doRegist() {
        final String account = accountView.getText().toString();
        final String password = tvPwd.getText().toString();
        // preCheck has already shown a toast when it returns false, so the method just stops.
        if (!preCheck(account, password)) {
            return;
        }
        BelrevexHttpMethods.getInstance().registerByAccount(mActivity, account, password, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // Recorded with login type 0, the same as a password login on the head screen.
                LoginInfo loginInfo = new LoginInfo(user, 0, account);
                loginInfo.setAccount(account);
                loginInfo.setPassword(password);
                sendLoginSuccessBroadcast(loginInfo);
                // Stores the new uid, account and password in AccountManager with login type 0.
                AccountManager.removeGuestRecoveryAndStoreNew(user.getUid(), account, password, 0);
                // When the response carries a device id, the account becomes the device's bound
                // username. LoginHeadFragment reads that field to send later trial logins to the
                // login form.
                if(user.getDevice_id()!=null){
                    BelrevexChannelInfo.getInstance().getBindLoginInfo().setUsername(account);
                }
                // 保存用户账号信息，并提示
                SaveAccountInfoUtil.alertAndSave(account, password);
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException belrevexException) {
                // Only the failure is broadcast, and the form stays open so the user can retry.
                sendLoginFailBroadcast(belrevexException.getMessage());
            }
        });
    }

    public void bindAccount() {
        final String account = accountView.getText().toString();
        final String password = tvPwd.getText().toString();
        if (!preCheck(account, password)) {
            return;
        }
        // 绑定时，先调用trial login
        BelrevexHttpMethods.getInstance().trialLogin(mActivity, new ObserverOnNextAndErrorListener<User>() {
            // The trial login's User is not used here. Success only opens the way to the bind
            // request.
            @Override
            public void onNext(User user) {
                // 正常调用bindaccount
                realBind(account, password);
            }

            @Override
            public void onError(BelrevexException belrevexException) {
                BelrevexToast.show(mActivity, belrevexException.getMessage());
            }
        });
    }

    /**
     * A bind error is shown as a toast. The success result string is not used.
     */
    private void realBind(final String account, final String password) {
        BelrevexHttpMethods.getInstance().bindAccount(mActivity, account, password, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String s) {
            }

            @Override
            public void onError(BelrevexException belrevexException) {
                BelrevexToast.show(mActivity, belrevexException.getMessage());
            }
        });
    }


    /**
     * The account is checked first. If it fails, the password is not checked, so at most one toast
     * appears.
     */
    private boolean preCheck(String account, String pwd) {
        boolean checkAcc = BelrevexCheckUtil.checkAccountAndToast(mActivity, account);
        if (!checkAcc) {
            return false;
        }
        boolean checkPwd = BelrevexCheckUtil.checkPasswordAndToast(mActivity, pwd);
        if (!checkPwd) {
            return false;
        }
        return true;
    }
}
