/*
 * Static wiring for the title bar shared by the SDK screens: one close control steps back through
 * the activity's back handling, the other finishes the activity, and the switch button shows only
 * when a listener is given.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.view.View;

import com.belrevex.overseas.sdk.R;

/** The title bar included in the SDK screens: back, close, and an optional switch button. */
public class TitleFragment {
    public interface SwitchBtnClickListener {
        void onClick();
    }

    public static void setValues(Activity activity, View view) {
        setValues(activity, view, null);
    }

    public static void setValues(final Activity activity, View view, final SwitchBtnClickListener listener) {
        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack first and finishes only at the root screen.
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        View switchBtn = view.findViewById(R.id.hl_sdk_switch);
        // Gone when listener is null, so the click below never runs with a null listener.
        switchBtn.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }
}
