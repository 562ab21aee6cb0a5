/*
 * Shows the logged-in account screen: the username, a notice with the bound email, and buttons for
 * binding and for changing the password, whose visibility depends on the login type. onCreateView
 * inflates the layout, initView looks up the widgets and wires the listeners, and refreshShow sets
 * visibility from AccountManager.getLoginType() and the current user. A click either closes this
 * fragment, or broadcasts a logout and closes, or stacks a binding or password fragment on top
 * through addFragment. A long press on the avatar copies the device UDID to the clipboard.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class AccountManageFragment extends BaseFragment implements View.OnClickListener{
    TextView tvAccount;
    TextView tvNotice;
    Button btnBindPhone;
    Button btnBindAccount;
    Button btnChangePwd;
    View zhanwei;
    ImageView ivHead;
    View linearLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_manager, container, false);
        initView(view);
        // Both this line and refreshShow read the user from BelrevexChannelInfo, which must
        // already hold a logged-in user when the screen opens.
        tvAccount.setText(BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUsername());
        refreshShow(AccountManager.getLoginType(),BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser());
        return view;
    }

    private void initView(View view) {
        tvAccount = view.findViewById(R.id.hl_TextView_Account);
        tvNotice = view.findViewById(R.id.hl_sdk_notice);
        btnBindPhone = view.findViewById(R.id.hl_sdk_bind_phone);
        btnBindAccount = view.findViewById(R.id.hl_sdk_bind_account);
        btnChangePwd = view.findViewById(R.id.hl_sdk_change_pwd);
        ivHead = view.findViewById(R.id.hl_iv_head);
        zhanwei = view.findViewById(R.id.hl_zhanwei);
        linearLayout = view.findViewById(R.id.hl_ll_bind);

        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_logout).setOnClickListener(this);
        // Returning false leaves the long-click unconsumed.
        view.findViewById(R.id.hl_iv_head).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                headLongClick();
                return false;
            }
        });
        view.findViewById(R.id.hl_sdk_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_bind_account).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_change_pwd).setOnClickListener(this);
    }

    /**
     * Three cases by login type: types where isNeedBind is true get the default avatar, no
     * password button and an invisible spacer. Type 0 shows the header from UISwitchUtil and the
     * password button, and offers whichever binding is still missing. Any other type hides the
     * notice, password button and binding row but keeps their space (INVISIBLE). A null user
     * leaves the layout as inflated.
     */
    public void refreshShow(int loginType, User user) {
        if(user!=null){
            // Without an email the notice keeps its text from the layout.
            if(!TextUtils.isEmpty(user.getEmail())){
                tvNotice.setText(getString(R.string.hl_note_msg_binded_phone,user.getEmail()));
            }
            if(LoginTypeConstants.isNeedBind(loginType)){
                ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
                btnChangePwd.setVisibility(View.GONE);
                zhanwei.setVisibility(View.INVISIBLE);
            }else if(loginType==0){
                UISwitchUtil.switchHeader(ivHead);
                zhanwei.setVisibility(View.GONE);
                btnChangePwd.setVisibility(View.VISIBLE);
                // Example: email set and username empty shows only the account-binding button;
                // username set and email empty shows only the phone-binding button; both set hides
                // the whole binding row. With both empty, neither button is changed.
                if(TextUtils.isEmpty(user.getEmail())||TextUtils.isEmpty(user.getUsername())){
                    if(!TextUtils.isEmpty(user.getEmail())) {
                        btnBindPhone.setVisibility(View.GONE);
                        btnBindAccount.setVisibility(View.VISIBLE);
                    }else if(!TextUtils.isEmpty(user.getUsername())){
                        btnBindPhone.setVisibility(View.VISIBLE);
                        btnBindAccount.setVisibility(View.GONE);
                    }
                }else{
                    linearLayout.setVisibility(View.GONE);
                }
            }else{
                ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
                tvNotice.setVisibility(View.INVISIBLE);
                btnChangePwd.setVisibility(View.INVISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Hl_Sdk_Close) {
            close();
        } else if (v.getId() == R.id.hl_sdk_logout) {
            logout();
        } else if (v.getId() == R.id.hl_sdk_bind_phone) {
            bindPhone();
        } else if (v.getId() == R.id.hl_sdk_bind_account) {
            bindAccount();
        } else if (v.getId() == R.id.hl_sdk_change_pwd) {
            changePwd();
        }
    }
    public void close(){
        removeFragment();
    }
    public void logout(){
        // Logout is signalled as a local broadcast on HLSdk's LocalBroadcastManager; this screen
        // only sends it and then closes.
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGOUT");
        HLSdk.instance.localBroadcastManager.sendBroadcast(intent);
        removeFragment();
    }
    public boolean headLongClick(){
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the UDID on the clipboard as plain text; the toast confirms the copy.
        cmb.setText(AccessHttpService.getUDID());
        BelrevexToast.show(mActivity, "设备UDID成功复制到剪切板！");
        return false;
    }
    /**
     * Passing false opens the bind screen without its switch button, and on success that screen
     * removes itself instead of finishing the activity.
     */
    public void bindPhone() {
        //绑定手机
        addFragment(BindPhoneFragment.getFragment(false));
    }
    public void bindAccount() {
        addFragment(BindAccountFragment.getFragment(false));
    }
    public void changePwd() {
        addFragment(new ChangePwdFragment());
    }
}
