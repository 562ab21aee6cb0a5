/*
 * Wires the send-code button of a view that also holds the code field. A tap disables the button
 * and hands the caller a SendResultListener. A reported success starts a countdown shown on the
 * button, and a reported failure re-enables the button at once. The code field found during setup
 * is kept in a static so that getVerifyCode can read it later.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.belrevex.overseas.sdk.R;

/** The included email + verify code block: the send button waits 60 s after a sent code. */
public class VerifyCodeFragment {
    /**
     * Set on each setVerifyCodeBtnClickListener call, so getVerifyCode reads whichever view was
     * bound last.
     */
    private static TextView codeView;

    public interface VerifyCodeBtnClickListener {
        void onClick(SendResultListener sendResultListener);
    }

    public interface SendResultListener {
        void onSuccess();

        void onFail();
    }

    public static void setVerifyCodeBtnClickListener(Activity activity, TextView accountView, View view, final VerifyCodeBtnClickListener listener) {
        codeView = view.findViewById(R.id.hl_yzm_editText);
        final TextView btn = view.findViewById(R.id.hl_yzm_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the listener runs, so further taps cannot start a second send
                // while one is pending.
                btn.setEnabled(false);
                listener.onClick(new SendResultListener() {
                    @Override
                    public void onSuccess() {
                        // Ticks every 1000 ms over 60000 ms and shows whole seconds left, e.g.
                        // 42500 ms left shows "42s".
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btn.setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                btn.setText(R.string.hl_btn_get_code);
                                btn.setEnabled(true);
                            }
                        }.start();
                    }

                    @Override
                    public void onFail() {
                        btn.setEnabled(true);
                    }
                });
            }
        });
    }

    public static String getVerifyCode() {
        return codeView.getText().toString();
    }
}
