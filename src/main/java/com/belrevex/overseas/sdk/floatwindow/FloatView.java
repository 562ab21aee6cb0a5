/*
 * Draggable float button shown over the game through MyWindowManager. Touch events move it via the
 * shared layout params, snap it to the nearer side on release and record that side in isRight for
 * the big panel; a small movement counts as a tap that opens the panel. A posted Runnable dims the
 * button to half alpha three seconds after it is shown or released.
 */
package com.belrevex.overseas.sdk.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.util.BelrevexUtil;

/** The float button: drags and snaps to the left or right edge, fades after a while, a tap opens the panel. */
public class FloatView extends FrameLayout {
	/**
	 * Static so FloatWindowBigView can place its hide control on the same side.
	 */
	public static boolean isRight;
	private final WindowManager.LayoutParams params;
	private float downX, downY;
	private int startX, startY;
	private final Runnable fade = new Runnable() {
		public void run() {
			setAlpha(0.5f);
		}
	};

	public FloatView(Activity activity, WindowManager.LayoutParams p) {
		super(activity);
		params = p;
		BelrevexUtil.setFloatViewWindowType(p);
		p.format = PixelFormat.RGBA_8888;
		// The window neither takes key focus nor blocks touches outside its bounds, so the game
		// keeps its input.
		p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.width = p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.x = 0;
		// Starts at the left edge a third of the way down; on a 1920-pixel-tall screen y is 640.
		p.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
		setBackgroundResource(R.drawable.hl_float_button);
		inflate(activity, R.layout.hl_float_view, this);
		startTimer();
	}

	/** Shows the button fully, then fades it after 3 s. */
	public void startTimer() {
		// Cancel any pending fade first so only one is queued.
		onDestroy();
		setAlpha(1f);
		postDelayed(fade, 3000);
	}

	public void onDestroy() {
		removeCallbacks(fade);
	}

	public void showOrHideRedDot(boolean isShow) {
		findViewById(R.id.hl_float_red_dot).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Offsets from the down point; the values computed on ACTION_DOWN itself are not used.
		float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getRawX();
			downY = e.getRawY();
			startX = params.x;
			startY = params.y;
			onDestroy();
			setAlpha(1f);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			params.x = startX + (int) dx;
			params.y = startY + (int) dy;
			MyWindowManager.getWindowManager().updateViewLayout(this, params);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// Less than 10 pixels of total movement counts as a tap.
			if (Math.abs(dx) + Math.abs(dy) < 10) {
				return performClick();
			}
			int w = getResources().getDisplayMetrics().widthPixels;
			// Right when the button's center passes the screen's middle: width 1080, button 120, x
			// 500 gives 1000 + 120 = 1120 > 1080, so x snaps to 960.
			isRight = params.x * 2 + getWidth() > w;
			params.x = isRight ? w - getWidth() : 0;
			MyWindowManager.getWindowManager().updateViewLayout(this, params);
			startTimer();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		MyWindowManager.onClick_Show();
		return true;
	}
}
