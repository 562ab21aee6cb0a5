/*
 * Runs the first login screen. It picks one of three layouts from the saved accounts and the
 * device-bound account, loads the saved accounts into a dropdown, and then signs in automatically
 * by the stored login type. Password login and trial login share one result listener. That
 * listener reads curAccountInfo, loginType, startTime and isNeedAlertRecoveryCodeView, which are
 * set before each request. On success it broadcasts the login and finishes the activity. On a
 * non-network error it opens LoginFragment. The views must be bound and initData must run before
 * autoLogin, because autoLogin uses the adapter and the account that initData selects.
 */
package com.belrevex.overseas.sdk.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.overseas.sdk.adapter.ThirdPartyLoginAdapter;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.SaveRecoveryCodeUtil;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class LoginHeadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Only close2 is shown; initViews hides close1 on every call.
     */
    View close1;
    View close2;
    View trialLogin;
    Button belrevexLogin;
    RecyclerView recyclerView;
    LinearLayout ll_line_thirdlogin;
    View login;
    TextView welcome;
    TextView editAccount;
    View moreUser;
    View hl_ll_account;
    View fullscreen_loading_indicator;
    private ThirdPartyLoginAdapter adapter;
    /**
     * Filled from the channel's bind info in initViews. When either one is non-empty, tryLogin
     * opens LoginFragment with it instead of starting a trial login.
     */
    private String bindEmail;
    private String bindUserName;
    /**
     * Set just before each request so onNext can measure how long the response took.
     */
    private long startTime;
    /**
     * The account shown in the account field, picked from AccountManager. It stays null when no
     * account is saved, and the listener then records the login as "guest".
     */
    private AccountManager.AccountInfo curAccountInfo;
    private View layout_option;
    /**
     * Null whenever no dropdown is open, because every dismiss in this class also clears it.
     */
    private PopupWindow selectPopupWindow;
    private SdkUserSelectAdapter optionsAdapter;
    /**
     * Callbacks from the dropdown rows. Both callbacks close the popup when they finish.
     */
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int position) {
            setAccountAndPassword(position);
            uploadOptionPop(false);
        }

        @Override
        public void onItemDelete(int position) {
            // Checked before the removal because afterwards the same index points at a different
            // entry, or at none.
            boolean shown = AccountManager.getAccountByIndex(position).getAccount().equals(curAccountInfo.getAccount());
            AccountManager.removeAccountByIndex(position);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            // Only removing the shown entry changes the shown account. The first entry is then
            // shown, or, when none is left, the field is cleared and the screen is rebuilt into
            // the no-saved-account layout.
            if (shown) {
                if (AccountManager.getmCount() > 0) {
                    setAccountAndPassword(0);
                } else {
                    editAccount.setText("");
                    curAccountInfo = null;
                    initViews();
                }
            }
            uploadOptionPop(false);
        }
    };
    /**
     * -1 until a request is made. login sets it to 0 and tryLogin sets it to -2, and the value is
     * copied into the LoginInfo on success.
     */
    private int loginType = -1;
    /**
     * True only when the trial button is tapped. Auto-login and the login button pass false.
     */
    private boolean isNeedAlertRecoveryCodeView = false;

    private ObserverOnNextAndErrorListener<User> observerOnNextAndErrorListener = new ObserverOnNextAndErrorListener<User>() {
        @Override
        public void onNext(User user) {
            // With a fast response, say 120 ms, the check sees less than 300 ms and sleeps 500 ms,
            // so the indicator stays up for about 620 ms. Thread.sleep blocks whichever thread
            // delivers onNext.
            long now = System.currentTimeMillis();
            if (now - startTime < 300) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LoginInfo loginInfo;
            // No account is selected, as in a trial login from the no-saved-account layout. Both
            // the account and the password are stored as "guest".
            if (curAccountInfo == null) {
                loginInfo = new LoginInfo(user, loginType, "guest");
                loginInfo.setPassword("guest");
            } else {
                loginInfo = new LoginInfo(user, loginType, curAccountInfo.getAccount());
                loginInfo.setAccount(curAccountInfo.getAccount());
                loginInfo.setPassword(curAccountInfo.getPassword());
            }
            sendLoginSuccessBroadcast(loginInfo);

            // Shown only for a trial login started from the trial button.
            if (isNeedAlertRecoveryCodeView) {
                SaveRecoveryCodeUtil.alertRecoveryCode(HLSdk.instance.getGameActivity(), user);
            }
            fullscreen_loading_indicator.setVisibility(View.GONE);
            mActivity.finish();
        }

        @Override
        public void onError(BelrevexException belrevexException) {
            fullscreen_loading_indicator.setVisibility(View.GONE);
            // For errors other than network ones, the stored login type that autoLogin reads is
            // cleared and the full login form opens, prefilled with the current account or empty.
            // A network error only broadcasts the failure and leaves this screen in place.
            if (belrevexException.getCode() != BelrevexException.NETWORK_EXCEPTION) {
                AccountManager.clearLoginType();
                String s = curAccountInfo == null ? null : curAccountInfo.getAccount();
                addFragment(LoginFragment.getLoginFragment(s));
            } else {
                sendLoginFailBroadcast(belrevexException.getMessage());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a successful SDK init, the activity closes and no view is created.
        if (!HLSdk.initSuccess) {
            mActivity.finish();
            return null;
        }
        View view = inflater.inflate(R.layout.hl_fragment_login_head, container, false);
        initView(view);
        TitleFragment.setValues(getActivity(), view);
        // initViews needs the fields bound by initView, and autoLogin needs the adapter created
        // here.
        initViews();
        trialLogin.setOnClickListener(this);
        belrevexLogin.setOnClickListener(this);
        login.setOnClickListener(this);
        welcome.setOnClickListener(this);
        moreUser.setOnClickListener(this);
        editAccount.setOnClickListener(this);

        initData(); // 读取已保存的账号信息
        autoLogin();    // 自动登录
        return view;
    }

    private void initView(View view) {
        close1 = view.findViewById(R.id.Hl_Sdk_Close);
        close2 = view.findViewById(R.id.Hl_Sdk_Close2);
        trialLogin = view.findViewById(R.id.hl_trialLogin);
        belrevexLogin = view.findViewById(R.id.hl_Belrevex_Login);
        recyclerView = view.findViewById(R.id.hl_third_party_login_RecyclerView);
        ll_line_thirdlogin = view.findViewById(R.id.ll_line_thirdlogin);
        login = view.findViewById(R.id.hl_Login);
        welcome = view.findViewById(R.id.hl_welcome);
        editAccount = view.findViewById(R.id.hl_login_edit_account);
        moreUser = view.findViewById(R.id.more_user);
        hl_ll_account = view.findViewById(R.id.hl_ll_account);
        fullscreen_loading_indicator = view.findViewById(R.id.fullscreen_loading_indicator);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == trialLogin.getId()) {
            tryLogin(true);
        } else if (v.getId() == belrevexLogin.getId()) {
            addFragment(LoginFragment.getLoginFragment(null));
        } else if (v.getId() == login.getId()) {
            if (welcome.getVisibility() == View.VISIBLE) {//已绑定游戏账号,跳转到Login界面
                addFragment(LoginFragment.getLoginFragment(null));
            } else {
                // A saved entry with type -2 is a trial account, so a new trial login is requested
                // instead of a password login.
                if (curAccountInfo.getLoginType() == -2) {
                    tryLogin(false);
                } else {
                    login(curAccountInfo);
                }
            }
        } else if (v.getId() == welcome.getId()) {//点击welcome栏,以当前设备绑定的游戏账号,跳转到Login界面
            addFragment(LoginFragment.getLoginFragment(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));
        } else if (v.getId() == editAccount.getId()) {
            // Tapping the account field only closes an open dropdown.
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        } else if (v.getId() == moreUser.getId()) {
            // The dropdown opens only when at least one account is saved.
            if (AccountManager.getmCount() > 0) {
                uploadOptionPop(true);
            }
        }
    }

    /**
     * Types -3 and -2 start a trial login without the recovery alert. Type 0 clicks the login
     * button, which runs a password login or opens the login form, depending on the layout. Types
     * 1 and 2 run Google or Facebook login through the adapter. Any other value does nothing.
     */
    private void autoLogin() {
        int type = AccountManager.getLoginType();
        switch (type) {
            case -3:
                tryLogin(false);
                break;
            case -2:
                tryLogin(false);
                break;
            case 0:
                login.callOnClick();
                break;
            case 1:
                adapter.getByClass(GoogleLogin.class).doLogin(this);
                break;
            case 2:
                adapter.getByClass(FacebookLogin.class).doLogin(this);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the first saved account, if there is one. It also inflates the dropdown once and
     * binds the account list to it, so uploadOptionPop can reuse layout_option.
     */
    public void initData() {
        if (AccountManager.getmCount() > 0) {
            setAccountAndPassword(0);
        }
        layout_option = getActivity().getLayoutInflater().inflate(R.layout.hl_layout_popup_window_options, null);
        ListView layout_options_list = layout_option.findViewById(R.id.layout_options_list);
        optionsAdapter = new SdkUserSelectAdapter(getActivity(), AccountManager.getmUserNames());
        optionsAdapter.setOnClicked(onItemClicked);
        layout_options_list.setAdapter(optionsAdapter);
    }

    /**
     * 设置accountInfo在Edittext中
     */
    private void setAccountAndPassword(int position) {
        AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(position);
        curAccountInfo = accountInfo;
        // A guest entry shows the AccountManager.SP_GUEST_CN label instead of its raw name, while
        // curAccountInfo keeps the real entry.
        if ("guest".equals(accountInfo.getAccount())) {
            editAccount.setText(AccountManager.SP_GUEST_CN);
        } else {
            editAccount.setText(accountInfo.getAccount());
        }
    }

    private void login(AccountManager.AccountInfo accountInfo) {
        loginType = 0;
        fullscreen_loading_indicator.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
        BelrevexHttpMethods.getInstance().login(getActivity(), accountInfo.getAccount(), accountInfo.getPassword(), observerOnNextAndErrorListener);
    }

    /**
     * If the device has bind info with an email, checked first, or a username, the login form
     * opens with it prefilled and no request is sent. Otherwise a trial login starts, and alert is
     * kept for the listener.
     */
    private void tryLogin(boolean alert) {
        if (BelrevexChannelInfo.getInstance().getBindLoginInfo() != null) {
            if (!TextUtils.isEmpty(bindEmail)) {  //本设备绑定了邮箱，请用邮箱登录
                addFragment(LoginFragment.getLoginFragment(bindEmail));
                return;
            } else if (!TextUtils.isEmpty(bindUserName)) {//本设备绑定了用户名，请用用户名登录
                addFragment(LoginFragment.getLoginFragment(bindUserName));
                return;
            }
        }
        isNeedAlertRecoveryCodeView = alert;
        loginType = -2;
        fullscreen_loading_indicator.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
        BelrevexHttpMethods.getInstance().trialLogin(getActivity(), observerOnNextAndErrorListener);
    }

    private void initViews() {
        if (!HLSdk.initSuccess || BelrevexChannelInfo.getInstance() == null) {
            getActivity().finish();
            return;
        }
        bindEmail = BelrevexChannelInfo.getInstance().getBindLoginInfo().getEmail();
        bindUserName = BelrevexChannelInfo.getInstance().getBindLoginInfo().getUsername();

        adapter = new ThirdPartyLoginAdapter(mActivity, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        close1.setVisibility(View.GONE);
        close2.setVisibility(View.VISIBLE);
        // There are three layouts. Saved accounts show the account row and login button, a
        // device-bound account shows the welcome row, and otherwise the trial and Belrevex buttons
        // are shown. The adapter is built anew on each call.
        if (AccountManager.getmCount() > 0) {
            trialLogin.setVisibility(View.GONE);
            belrevexLogin.setVisibility(View.GONE);
            hl_ll_account.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.GONE);

            // Only the saved-account layout adds the Belrevex entry to the third-party login list.
            adapter.addBelrevexLogin();
        } else if (!TextUtils.isEmpty(BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount())) {
            trialLogin.setVisibility(View.GONE);
            belrevexLogin.setVisibility(View.GONE);
            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            welcome.setVisibility(View.VISIBLE);
            welcome.setText(getString(R.string.hl_btn_text_old_account, BelrevexChannelInfo.getInstance().getCurrentDeviceBindAccount()));
        } else {
            trialLogin.setVisibility(View.VISIBLE);
            belrevexLogin.setVisibility(View.VISIBLE);
            hl_ll_account.setVisibility(View.GONE);
            login.setVisibility(View.GONE);
            welcome.setVisibility(View.GONE);
            // The trial button is relabelled because, with a bound email or username, tapping it
            // opens the login form instead of creating a trial account.
            if (!TextUtils.isEmpty(bindEmail) || !TextUtils.isEmpty(bindUserName)) {
                ((Button) trialLogin).setText(R.string.hl_btn_text_fast_regist_have_binduser);
            }
        }
        belrevexLogin.setText(getString(R.string.hl_btn_text_login_head, UISwitchUtil.getCompanyName(getActivity())));
        // The divider above the third-party buttons is shown only when the adapter has at least
        // one entry.
        if (adapter.getList().size() < 1) {
            ll_line_thirdlogin.setVisibility(View.GONE);
        } else {
            ll_line_thirdlogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true replaces any open dropdown with a new one anchored below the account row, so at most
     * one is shown. false dismisses it and clears the reference.
     */
    public void uploadOptionPop(boolean show_flag) {
        if (show_flag) {
            if (selectPopupWindow != null) {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                selectPopupWindow = null;
            }
            selectPopupWindow = new PopupWindow(layout_option, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A PopupWindow that has a background drawable and is outside-touchable closes on a
            // touch outside it.
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            selectPopupWindow.showAsDropDown(hl_ll_account, 0, 0);
            selectPopupWindow.setOutsideTouchable(true);
            selectPopupWindow.update();
        } else {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }
}
