/*
 * Shows a full-screen dialog that tells a user their recovery details and, in the same call,
 * renders those details into an off-screen view and saves it as a PNG in external storage.
 * alertRecoveryCode builds and shows the dialog, then hands the User to saveImage. saveImage
 * inflates a separate layout and fills it with the recovery id, the code and a note. It then lays
 * the view out at display size and writes its drawing cache to a file named from the current time.
 * getRate and getDisplayMetrics compute screen proportions from the activity's display.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.model.User;

import java.io.File;
import java.io.FileOutputStream;

public class SaveRecoveryCodeUtil {

	/**
	 * Any exception from building the dialog, or from saveImage outside its own file-write try, is
	 * caught and logged here, so the caller never sees a failure.
	 */
	public static void alertRecoveryCode(final Activity activity,
			User userLoginResponse) {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(activity,
					AlertDialog.THEME_HOLO_LIGHT).create();
			Util.setDialogFullScreen(alertDialog);
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			// The content view is set after show(), so the custom layout replaces the dialog's
			// default content, and the hl_commit lookup below depends on it.
			alertDialog.getWindow().setContentView(R.layout.hl_alert_guest);

		    Button btcommit = alertDialog.getWindow().findViewById(R.id.hl_commit);
		    btcommit.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        alertDialog.cancel();
		      }
		    });
		    // The image is saved as soon as the dialog appears, without waiting for the user to
		    // press the commit button.
		    saveImage(activity,userLoginResponse);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}
	
	private static void saveImage(Activity activity,User userLoginResponse){
		
		String recoveryId = userLoginResponse.getRecovery_id();
		String recoveryCode = userLoginResponse.getRecovery_code();
		
		//设置恢复码里面的红色Text
		
		String appName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
		
		String desc1 = activity.getResources().getString(R.string.hl_note_msg_guest_recovery1, UISwitchUtil.getCompanyName(activity));
		String desc2 = activity.getResources().getString(R.string.hl_note_msg_guest_recovery2);
		SpannableStringBuilder noteDesc = new SpannableStringBuilder(desc1+appName+desc2);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Only the app name between desc1 and desc2 turns red: with a desc1 of 12 characters and
		// an app name of 6, the span covers indexes 12 to 18. Exclusive bounds keep text inserted
		// at either edge uncolored.
		noteDesc.setSpan(redSpan, desc1.length(), desc1.length()+appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Inflated with no parent, so the view is never attached to a window and must be measured
		// and laid out by hand before it can be drawn.
		View codeView = LayoutInflater.from(activity).inflate(R.layout.hl_recovery_code, null);
		ImageView logoView = codeView.findViewById(R.id.id_logo);
		UISwitchUtil.switchLogo(logoView);
		
		TextView idView = codeView.findViewById(R.id.id_recovery_id);
		idView.setText(recoveryId);
		TextView codeTextView = codeView.findViewById(R.id.id_recovery_code);
		codeTextView.setText(recoveryCode);
		TextView descView = codeView.findViewById(R.id.id_note_desc);
		descView.setText(noteDesc);
		
		codeView.setDrawingCacheEnabled(true);
		
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		// Both dimensions are forced to the default display's size, so the rendered image matches
		// the screen.
		codeView.measure(View.MeasureSpec.EXACTLY + width, View.MeasureSpec.EXACTLY + height);
		codeView.layout(0, 0, codeView.getMeasuredWidth(), codeView.getMeasuredHeight());
		Bitmap b = codeView.getDrawingCache();
		String savePath = Environment.getExternalStorageDirectory().getPath();
		// The file goes directly under the external storage root, named from the current time as
		// formatted by Util.dateFormat.
		String filepath = savePath + "/belrevex_account_recovery_"+ Util.dateFormat(System.currentTimeMillis()+"", "yyyy_MM_dd_hh_mm_ss")+".png";
		File file = new File(filepath);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 has no effect on lossless PNG. The toast appears only when compress
			// reports success, and write errors are only printed.
			if (b.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				Toast.makeText(activity, R.string.hl_toast_print_screen,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

			/**
			 * Returns the longer screen side divided by the shorter, so the result is at least 1:
			 * a 1080 by 1920 screen gives 1920/1080 ≈ 1.78. Any exception leaves the default of 1.
			 */
			private static float getRate(Activity activity) {
				float result = 1;
				try {
					int width = getDisplayMetrics(activity).widthPixels;
					int height = getDisplayMetrics(activity).heightPixels;
					if (width > height) {
						result = 1f * width / height;
					} else {
						result = 1f * height / width;
					}
				} catch (Exception e) {
				}
				return result;
			}

			/**
			 * Fills a new DisplayMetrics from the activity window's default display, querying it
			 * again on each call.
			 */
			private static DisplayMetrics getDisplayMetrics(Activity activity) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				return displayMetrics;
			}
}
