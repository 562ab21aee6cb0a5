/*
 * Password change screen for the logged-in user. The user's email from BelrevexChannelInfo is
 * shown read-only, the verify-code button asks the server to send a code there, and submit sends
 * that code with the new password. On success the first saved account is re-saved with the new
 * password, then the screen is closed.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexCheckUtil;
import com.belrevex.overseas.sdk.util.BelrevexToast;

/** New password, confirmed by a verify code sent to the user's email. */
public class ChangePwdFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_change_pwd, container, false);
        // Title bar with back and close and no switch button.
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, R.string.hl_hint_new_pwd);
        // Needs a logged-in user in BelrevexChannelInfo; the email is fixed for the whole screen.
        final String email = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getEmail();
        TextView tvEmail = view.findViewById(R.id.hl_et_phone);
        tvEmail.setText(email);
        // Disabled so the code always goes to the account's own email.
        tvEmail.setEnabled(false);
        final TextView tvPwd = view.findViewById(R.id.hl_et_pwd);
        VerifyCodeFragment.setVerifyCodeBtnClickListener(mActivity, tvEmail, view, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                // Tells the button's listener the outcome so VerifyCodeFragment can update the
                // button, and toasts the result.
                BelrevexHttpMethods.getInstance().getVerifyCode(mActivity, email, new ObserverOnNextAndErrorListener<String>() {
                    @Override
                    public void onNext(String s) {
                        sendResultListener.onSuccess();
                        BelrevexToast.show(mActivity, R.string.hl_toast_regist_get_verify_code_success);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        sendResultListener.onFail();
                        BelrevexToast.show(mActivity, e.getMessage());
                    }
                });
            }
        });
        view.findViewById(R.id.hl_Submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pwd = tvPwd.getText().toString();
                // checkPasswordAndToast shows its own message when the password is rejected, and
                // then nothing is sent.
                if (BelrevexCheckUtil.checkPasswordAndToast(mActivity, pwd)) {
                    // The code is read from VerifyCodeFragment.getVerifyCode() at submit time.
                    BelrevexHttpMethods.getInstance().changePwd(mActivity, VerifyCodeFragment.getVerifyCode(), pwd, new ObserverOnNextAndErrorListener<String>() {
                        @Override
                        public void onNext(String s) {
                            // Keeps the saved account name and login type at index 0 and replaces
                            // only the password, so the stored password matches the server.
                            AccountManager.AccountInfo saved = AccountManager.getAccountByIndex(0);
                            AccountManager.saveAccount(saved.getAccount(), pwd, saved.getLoginType());
                            BelrevexToast.show(mActivity, R.string.hl_toast_change_pwd_success);
                            // Pops back to the previous screen, or closes the activity when this
                            // is the root.
                            removeFragment();
                        }

                        @Override
                        public void onError(BelrevexException e) {
                            BelrevexToast.show(mActivity, e.getMessage());
                        }
                    });
                }
            }
        });
        return view;
    }
}
