/*
 * Password login screen. The factory puts a preset account into the arguments, which onCreateView
 * fills into the account field. Submit sends account and password to the server, and the two
 * register links push their screens onto the back stack. A successful login is broadcast with the
 * password attached and the activity closes; a failure only shows a toast.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.Util;

/** Account (or email) and password login, with the ways to the two register screens. */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    TextView tvAccount;
    TextView tvPwd;

    /**
     * Use this factory: onCreateView reads the arguments, so a fragment created without them would
     * fail there.
     */
    public static LoginFragment getLoginFragment(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_login, container, false);
        TitleFragment.setValues(mActivity, view);
        // -1 keeps the default password hint.
        PasswordFragment.setHint(mActivity, view, -1);
        tvAccount = view.findViewById(R.id.hl_login_edit_account);
        tvPwd = view.findViewById(R.id.hl_et_pwd);
        tvAccount.setText(getArguments().getString("account"));
        Button btnLogin = view.findViewById(R.id.hl_Submit);
        btnLogin.setOnClickListener(this);
        view.findViewById(R.id.hl_regist_account).setOnClickListener(this);
        view.findViewById(R.id.hl_regist_phone).setOnClickListener(this);
        Util.processKeyDone(tvPwd, btnLogin);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_Submit) {
            login();
        } else if (v.getId() == R.id.hl_regist_account) {
            addFragment(new RegistAccountFragment());
        } else if (v.getId() == R.id.hl_regist_phone) {
            addFragment(new RegistPhoneFragment());
        }
    }

    private void login() {
        final String account = tvAccount.getText().toString();
        final String pwd = tvPwd.getText().toString();
        // Fields are sent as typed; no local check is made before the request.
        BelrevexHttpMethods.getInstance().login(mActivity, account, pwd, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                // The typed account, not a server value, is kept in LoginInfo along with the
                // password.
                LoginInfo loginInfo = new LoginInfo(user, 0, account);
                loginInfo.setPassword(pwd);
                sendLoginSuccessBroadcast(loginInfo);
                // Finishing closes LoginActivity and every screen on its back stack.
                mActivity.finish();
            }

            @Override
            public void onError(BelrevexException e) {
                // Stays on the screen so the user can retry.
                BelrevexToast.show(mActivity, e.getMessage());
            }
        });
    }
}
