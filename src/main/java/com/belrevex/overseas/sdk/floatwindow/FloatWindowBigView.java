/*
 * Float panel opened from the button, offering account management and customer service. The
 * constructor wires four items to one click handler and measures the panel at its natural size
 * into static fields, and showAndHide reads FloatView.isRight to pick which hide control shows.
 */
package com.belrevex.overseas.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.reflection.AIHelperReflectUtil;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;

import java.util.HashMap;

/** The float panel: account and customer service items, with the hide control on the button's side. */
public class FloatWindowBigView extends LinearLayout implements View.OnClickListener {
	/**
	 * Measured size of the last constructed panel, shared statically.
	 */
	public static int viewWidth, viewHeight;

	public FloatWindowBigView(Context context) {
		super(context);
		// Translucent black backdrop.
		setBackgroundColor(0xCC000000);
		inflate(context, R.layout.hl_float_big_view, this);
		for (int id : new int[] {R.id.hl_float_hide_left, R.id.hl_float_hide_right, R.id.hl_float_account, R.id.hl_float_service}) {
			findViewById(id).setOnClickListener(this);
		}
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	/** Shows the hide control on the side where the button sits and hides the other one. */
	public void showAndHide() {
		findViewById(R.id.hl_float_hide_left).setVisibility(FloatView.isRight ? GONE : VISIBLE);
		findViewById(R.id.hl_float_hide_right).setVisibility(FloatView.isRight ? VISIBLE : GONE);
	}

	public void showOrHideRedDot(boolean isShow, RedDotType type) {
		findViewById(type == RedDotType.ACCOUNT ? R.id.hl_float_account_dot : R.id.hl_float_service_dot)
				.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// Every item, including both hide controls, first closes the panel.
		MyWindowManager.onClick_Hide();
		if (v.getId() == R.id.hl_float_account) {
			HLSdk.getApi().accountManage();
		} else if (v.getId() == R.id.hl_float_service && AIHelperReflectUtil.getInstance() != null) {
			User u = BelrevexHttpMethods.getInstance().getUser();
			AIHelperReflectUtil.getInstance().showOPList(getResources().getString(R.string.app_name), u.getUsername(),
					String.valueOf(u.getUid()), "", HLSdk.getApi().roleData.get("serverId"), "1", new HashMap<String, Object>(), 0);
		}
	}
}
