/*
 * Builds the screen for creating an account from the entered address, password and verification
 * code, or for binding them to the current unbound device account. onCreateView picks which of the
 * two buttons to show, from BelrevexChannelInfo. It also hooks the verification-code button to a
 * request that sends a code. Both submit paths first pass preCheck. Registration calls
 * registerByCode directly. Binding first calls trialLogin, and then realBind uses the User that
 * call returned. On success, a paths sends a login-success broadcast and finishes the host
 * activity. On failure, a fail broadcast or a toast reports the error.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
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
import com.belrevex.overseas.sdk.util.UISwitchUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.Map;

/**
 * description：手机注册和绑定的 Fragment
 */
public class RegistPhoneFragment extends BaseFragment implements View.OnClickListener {

    TextView phoneView;

    TextView tvPwd;

    Button btnBindAccount;

    Button btnRegist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_regist_phone, container, false);
        this.initView(view);
        // Title and password-hint setup are delegated to the shared helpers of the other
        // fragments, passing the inflated view so they can find their own widgets.
        TitleFragment.setValues(mActivity, view);
        PasswordFragment.setHint(mActivity, view, -1);
        // 当前是未绑定的游客账号时显示绑定按钮，否则显示注册按钮
        if (BelrevexChannelInfo.getInstance().isCurrentDeviceAccountAndNotBind()) {
            btnBindAccount.setVisibility(View.VISIBLE);
            btnRegist.setVisibility(View.GONE);
            // Util.processKeyDone receives the password field together with whichever submit
            // button is visible, so each branch passes its own button.
            Util.processKeyDone(tvPwd, btnBindAccount);
        } else {
            btnBindAccount.setVisibility(View.GONE);
            btnRegist.setVisibility(View.VISIBLE);
            Util.processKeyDone(tvPwd, btnRegist);

        }
        UISwitchUtil.privacyAgreement(mActivity, (TextView) view.findViewById(R.id.hl_pwd_btn010));
        // The click callback validates the entered text before any network call and reports the
        // outcome through sendResultListener, so the button's own state is driven by success or
        // failure.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(mActivity, phoneView, view, new
                VerifyCodeFragment.VerifyCodeBtnClickListener() {
                    @Override
                    public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                        final String mobile = phoneView.getText().toString();
                        // Invalid input fails immediately with a toast, and getRegistVerifyCode is
                        // not called.
                        if (!Util.checkEmail(mobile)) {
                            sendResultListener.onFail();
                            BelrevexToast.show(mActivity, R.string.hl_ilegal_email);
                        } else {
                            BelrevexHttpMethods.getInstance().getRegistVerifyCode(mActivity, mobile, new
                                    ObserverOnNextAndErrorListener<Map<String, Object>>() {
                                        @Override
                                        public void onNext(Map<String, Object> resultMap) {
                                            // A non-null map whose "code" value equals 0 is the
                                            // only success case; any other code reports failure
                                            // without a toast.
                                            if (resultMap != null && ((Double) resultMap.get("code")) == 0.0) {
                                                sendResultListener.onSuccess();
                                                BelrevexToast.show(mActivity, R.string.hl_toast_regist_get_verify_code_success);
                                            } else {
                                                sendResultListener.onFail();
                                            }
                                        }

                                        @Override
                                        public void onError(BelrevexException e) {
                                            // On a request error, the listener is also told to
                                            // fail, so the button sees a failure in every
                                            // non-success case.
                                            sendResultListener.onFail();
                                            BelrevexToast.show(mActivity, e.getMessage());
                                        }
                                    });
                        }
                    }
                });
        tvPwd.setTypeface(Typeface.DEFAULT);
        // Masks the password characters after the typeface is reset to the default.
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }

    private void initView(View view) {
        phoneView = view.findViewById(R.id.hl_et_phone);
        tvPwd = view.findViewById(R.id.hl_et_pwd);
        btnBindAccount = view.findViewById(R.id.hl_Bind_account);
        btnRegist = view.findViewById(R.id.hl_Submit);
        // Both buttons share this fragment as click listener, and onClick routes by view id.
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

    /**
     * Reads the address, the code held by VerifyCodeFragment and the password, and contacts the
     * server only if preCheck accepts all three.
     */
    public void doRegist() {
        final String mobile = phoneView.getText().toString();
        final String code = VerifyCodeFragment.getVerifyCode();
        final String password = tvPwd.getText().toString();
        if (preCheck(mActivity, mobile, password, code)) {
            BelrevexHttpMethods.getInstance().registerByCode(mActivity, mobile, password, code, new ObserverOnNextAndErrorListener<User>() {
                @Override
                public void onNext(User user) {
                    // The login record carries the address as phone and keeps the password, so the
                    // success broadcast has the credentials just used.
                    LoginInfo loginInfo = new LoginInfo(user, 0, mobile);
                    loginInfo.setPhone(mobile);
                    loginInfo.setPassword(password);
                    sendLoginSuccessBroadcast(loginInfo);
                    // The new uid and credentials are handed to AccountManager after the broadcast
                    // and before the activity closes.
                    AccountManager.removeGuestRecoveryAndStoreNew(user.getUid(), mobile, password,
                            0);
                    // A non-null device id on the returned user causes the address to also be
                    // stored as the email of the bound login info.
                    if (user.getDevice_id() != null) {
                        BelrevexChannelInfo.getInstance().getBindLoginInfo().setEmail(mobile);
                    }
                    // Finishing the host activity ends the flow, so nothing after this may rely on
                    // the fragment staying attached.
                    mActivity.finish();
                }

                @Override
                public void onError(BelrevexException e) {
                    sendLoginFailBroadcast(e.getMessage());
                }
            });

        }
    }

    /**
     * The order is preCheck, then trialLogin, then realBind; a trialLogin error only shows a toast
     * and no broadcast is sent.
     */
    public void bindAccount() {
        final String mobile = phoneView.getText().toString();
        final String password = tvPwd.getText().toString();
        final String code = VerifyCodeFragment.getVerifyCode();
        if (preCheck(mActivity, mobile, password, code)) {
            //先检查试用是否有效
            BelrevexHttpMethods.getInstance().trialLogin(mActivity, new ObserverOnNextAndErrorListener<User>() {
                @Override
                public void onNext(User user) {
                    // The User from trialLogin is passed through so the success record describes
                    // that account.
                    realBind(user, mobile, password, code);
                }

                @Override
                public void onError(BelrevexException e) {
                    BelrevexToast.show(mActivity, e.getMessage());
                }
            });
        }
    }

    /**
     * The code parameter is not final because only bindPhone uses it, and that use is outside the
     * anonymous listener.
     */
    private void realBind(final User user, final String mobile, final String password, String code) {
        BelrevexHttpMethods.getInstance().bindPhone(mActivity, mobile, code, password, new ObserverOnNextAndErrorListener<String>() {
            @Override
            public void onNext(String string) {
                LoginInfo loginInfo = new LoginInfo(user, 0, mobile);
                loginInfo.setPhone(mobile);
                loginInfo.setPassword(password);
                // Unlike doRegist, no AccountManager storage happens here; only the broadcast is
                // sent and the activity is finished.
                sendLoginSuccessBroadcast(loginInfo);
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException e) {
                sendLoginFailBroadcast(e.getMessage());
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast. The address is
     * checked first, then the code length must be exactly 4 or 6, so "12345" or a null code fails.
     * The password check runs last.
     */
    public static boolean preCheck(Activity activity, String mobile, String password, String code) {
        if (!Util.checkEmail(mobile)) {
            BelrevexToast.show(activity, R.string.hl_ilegal_email);
            return false;
        } else if (code == null || (code.length() != 4 && code.length() != 6)) {
            BelrevexToast.show(activity, R.string.hl_ilegal_verify_code);
            return false;
        } else {
            // The password result is returned as is, and any toast for it comes from
            // BelrevexCheckUtil.
            return BelrevexCheckUtil.checkPasswordAndToast(activity, password);
        }
    }

}
