/*
 * Binds an email address to the current user, checked with Util.checkEmail and confirmed by a
 * verification code, with a password only for login types where isNeedBind is true. getFragment
 * stores isAuto; onCreateView uses it to add a title switch to BindAccountFragment, and the
 * success handler uses it to choose between finishing the activity and removing this fragment.
 * onCreateView also wires the code-request button through VerifyCodeFragment, whose callback hands
 * over a SendResultListener that must be told whether the send worked. doBind gathers the address,
 * the code held by VerifyCodeFragment and the password, passes them through
 * RegistPhoneFragment.preCheck, and calls bindPhone.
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
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.Util;

import java.util.Map;

public class BindPhoneFragment extends BaseFragment {
    TextView tvPhone;
    TextView tvYzm;
    TextView tvPwd;
    Button btnBind;

    /**
     * With isAuto true the title switches to BindAccountFragment.getFragment(true) and success
     * finishes the host activity; with false only this fragment is removed.
     */
    public static BaseFragment getFragment(boolean isAuto) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_SWITCH_BTN, isAuto);

        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The same key is read in onCreateView and in the success handler, so it must match what
     * getFragment writes.
     */
    private static final String SHOW_SWITCH_BTN = "isAuto";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_bind_phone, container, false);
        initView(view);
        PasswordFragment.setHint(mActivity, view, -1);
        boolean isAuto = getArguments().getBoolean(SHOW_SWITCH_BTN, false);
        if(isAuto) {
            TitleFragment.setValues(mActivity,view, new TitleFragment.SwitchBtnClickListener() {
                @Override
                public void onClick() {
                    addFragment(BindAccountFragment.getFragment(true));
                }
            });
            ((ImageView) view.findViewById(R.id.hl_sdk_switch)).setImageResource(R.drawable.hl_sdk_user);
        }else{
            TitleFragment.setValues(mActivity, view);
        }
        // Done submits from the last visible field: the password field when a password is needed,
        // otherwise the code field, since the password row is then hidden.
        TextView doneTextView;
        if (LoginTypeConstants.isNeedBind(AccountManager.getLoginType())) {
            doneTextView = tvPwd;
        }else{
            doneTextView = tvYzm;
            view.findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
        }
        Util.processKeyDone(doneTextView, btnBind);
        // The address must pass checkEmail before a code is requested. Every failing path calls
        // onFail so the sender learns the send did not succeed.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(mActivity, tvPhone, view, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                String phone = tvPhone.getText().toString();
                if (!Util.checkEmail(phone)) {
                    sendResultListener.onFail();
                    BelrevexToast.show(mActivity, R.string.hl_ilegal_email);
                } else {
                    BelrevexHttpMethods.getInstance().getBindVerifyCode(mActivity, phone, new ObserverOnNextAndErrorListener<Map<String, Object>>() {
                        @Override
                        public void onNext(Map<String, Object> map) {
                            // Only a response whose code value is 0 counts as sent; a null map or
                            // any other code calls onFail without a toast. The value is cast to
                            // Double, so it is expected to be present and numeric.
                            if (map != null && ((Double)map.get("code")).doubleValue() == 0d) {
                                sendResultListener.onSuccess();
                                BelrevexToast.show(mActivity, R.string.hl_toast_regist_get_verify_code_success);
                            }else{
                                sendResultListener.onFail();
                            }
                        }

                        @Override
                        public void onError(BelrevexException e) {
                            sendResultListener.onFail();
                            BelrevexToast.show(mActivity, e.getMessage());
                        }
                    });
                }
            }
        });
        // The password field keeps the default typeface and masks the typed characters.
        tvPwd.setTypeface(Typeface.DEFAULT);
        tvPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }

    private void initView(View view) {
        tvPhone = view.findViewById(R.id.hl_et_phone);
        tvYzm = view.findViewById(R.id.hl_yzm_editText);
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
        final String phone = tvPhone.getText().toString();
        // The code comes from VerifyCodeFragment's static getter rather than from tvYzm.
        final String verifyCode = VerifyCodeFragment.getVerifyCode();
        String pwd_temp=tvPwd.getText().toString();
        // Logins that need no binding have their password row hidden, so a fixed value replaces
        // the typed password before preCheck and the request.
        if(!LoginTypeConstants.isNeedBind(AccountManager.getLoginType())){
            pwd_temp="abc123";
        }
        // Copied into a final local so the anonymous listener below can capture it.
        final String pwd=pwd_temp;
        if(RegistPhoneFragment.preCheck(mActivity,phone,pwd,verifyCode)) {
            BelrevexHttpMethods.getInstance().bindPhone(mActivity, phone, verifyCode, pwd, new ObserverOnNextAndErrorListener<String>() {
                @Override
                public void onNext(String o) {
                    // uid is read for every login type but used only inside the bind-needing
                    // branch.
                    Long uid=BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
                    // For bind-needing logins, the guest recovery entry for this uid is replaced
                    // with the email and password, and the email is stored in the bind info, the
                    // login info and the user.
                    if(LoginTypeConstants.isNeedBind(AccountManager.getLoginType())){
                        //添加离线数据
                        AccountManager.removeGuestRecoveryAndStoreNew(uid, phone, pwd, 0);
                        BelrevexChannelInfo.getInstance().getBindLoginInfo().setEmail(phone);
                        BelrevexChannelInfo.getInstance().getUserLoginInfo().setEmail(phone);
                        BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().setEmail(phone);
                    }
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
