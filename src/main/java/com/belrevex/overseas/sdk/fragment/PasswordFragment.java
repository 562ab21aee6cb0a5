package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;

/** The included password block. */
public class PasswordFragment {
    /** hintResId -1 keeps the default password hint. */
    public static void setHint(Activity activity, View view, int hintResId) {
        ((TextView) view.findViewById(R.id.hl_et_pwd)).setHint(hintResId == -1 ? R.string.hl_hint_pwd : hintResId);
    }
}
