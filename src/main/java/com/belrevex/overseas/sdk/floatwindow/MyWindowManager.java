/*
 * Keeps one app-wide floating widget on screen through static state: a small FloatView and a
 * larger FloatWindowBigView, with at most one attached to the WindowManager at a time. init stores
 * the context and manager and builds both views. onClick_Show and onClick_Hide swap between the
 * two views, and onPause/onResume detach and reattach whichever one isShowBig selects.
 * isShowFloatWindow records whether a view is attached, so an add or remove is not repeated.
 * Exceptions from the window manager are caught and logged rather than thrown.
 */
package com.belrevex.overseas.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belrevex.overseas.sdk.util.BelrevexUtil;
import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class MyWindowManager {

	private static WindowManager windowManager;
	private static Context context;
	
	/**
	 * Red-dot types currently marked as shown; showOrHideRedDot adds and removes entries, and
	 * onLogout empties the set.
	 */
	protected static Set<RedDotType> shownRedDots;
	
    private static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	private static WindowManager.LayoutParams bigWindowParams = new WindowManager.LayoutParams();
	private static FloatView floatView = null;
	private static FloatWindowBigView bigWindow = null;
	/**
	 * True while one of the two views is attached; onPause and onResume check it so that each
	 * detaches or reattaches only once.
	 */
	private static boolean isShowFloatWindow = false;
	/**
	 * Chooses which view is attached or restored: the big window when true, the small float view
	 * otherwise.
	 */
	private static boolean isShowBig = false;
	
	static {
		shownRedDots = new HashSet<RedDotType>();
	}
	/**
	 * The window manager is kept from the first call until onLogout clears it, so later calls only
	 * refresh the context. createFloatWindow then either restarts the existing float view's timer
	 * or, on first use, builds both views.
	 */
	public static void init(Context c, WindowManager w){
		context = c;
    	if (windowManager == null) {
    		windowManager = w;
    	}
    	createFloatWindow(c);
	}
	
	/**
	 * Detaches whatever is showing first, then drops both views and the manager so that the next
	 * init rebuilds everything.
	 */
	public static void onLogout() {
		onPause();
		isShowBig = false;
		windowManager = null;
        floatView = null;
    	bigWindow = null;
    	shownRedDots.clear();
    	FloatView.isRight = false;
	}
	
	public static WindowManager getWindowManager() {
		return windowManager;
	}
	
	private static void createFloatWindow(Context c) {
		try {
			if(floatView!=null) {
				floatView.startTimer(); //暂停后重新启动时
			} else {
				// The big window is built and its layout fixed here, but it is not attached until
				// onClick_Show calls createBigWindow.
				bigWindow = new FloatWindowBigView(c);
		        bigWindowParams.x = 0;
		        bigWindowParams.y = 0;
		        BelrevexUtil.setFloatViewWindowType(bigWindowParams);
		        bigWindowParams.format = PixelFormat.RGBA_8888;
		        bigWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL  |
		        		           LayoutParams.FLAG_NOT_FOCUSABLE;
		        bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		        bigWindowParams.width = FloatWindowBigView.viewWidth;
		        bigWindowParams.height = FloatWindowBigView.viewHeight;
		        // The context must be an Activity for this cast; if the cast fails, the catch logs
		        // it, floatView stays null and isShowFloatWindow stays false.
		        floatView = new FloatView((Activity)c, windowParams);
		        windowManager.addView(floatView, windowParams);
		        isShowFloatWindow = true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
    @SuppressLint("NewApi")
	private static void createBigWindow() {
    	try {
	        if (bigWindow != null) {
	        	bigWindow.showAndHide();
	        	// At the left edge (x 0) the big window also starts at 0; otherwise it is shifted
	        	// so its right edge lands at windowParams.x + viewHeight, e.g. x 900, height 100,
	        	// width 500 gives 500, right edge at 1000.
	        	bigWindowParams.x = windowParams.x==0?0:(windowParams.x+FloatWindowBigView.viewHeight-FloatWindowBigView.viewWidth);
	        	bigWindowParams.y = windowParams.y;
	        	// API19才有这个方法哦
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					// addView fails for a view that is already attached, so an attached big window
					// is only repositioned.
					if(bigWindow.isAttachedToWindow()){    //对应的view已经被添加
						windowManager.updateViewLayout(bigWindow, bigWindowParams);
					}else{
						windowManager.addView(bigWindow, bigWindowParams);
					}
				}else{
					windowManager.addView(bigWindow, bigWindowParams);
				}
	        	
	        }
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }
    
    public static void onClick_Show() {
    	try {
    		// The timer stops before the small view is removed, and isShowBig is set first so a
    		// later onPause removes the big window instead.
    		floatView.onDestroy(); //关闭timer
    		isShowBig = true;
    		windowManager.removeView(floatView);
    		createBigWindow();
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    	
    }
    
    public static void onClick_Hide() {
    	try {
    		// Acts only while the big window is showing, so a second hide does not add the float
    		// view twice.
    		if(isShowBig) {
    			isShowBig = false;
    			floatView.startTimer();//重新启动timer
    			windowManager.removeView(bigWindow);
    			windowManager.addView(floatView, windowParams);
    		}
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }
    
    public static void onPause() {
    	try {
	        // The null check skips the call after onLogout; the flag is cleared before removal so
	        // a repeated pause does nothing.
	        if (windowManager != null && isShowFloatWindow) {
	        	isShowFloatWindow = false;
	        	if(isShowBig) {
	        		windowManager.removeView(bigWindow);
	        	} else {
	        		floatView.onDestroy(); //关闭timer
	            	windowManager.removeView(floatView);
	        	}
	        } 
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }
    
    public static void onResume() {
    	try {
	        if (windowManager != null && !isShowFloatWindow) {
	        	isShowFloatWindow = true;
	        	if(isShowBig) {
	        		// Reattaching uses the stored layout params, so each view returns to its last
	        		// position.
	        		windowManager.addView(bigWindow, bigWindowParams);
	        	} else {
	        		floatView.startTimer(); 
	        		windowManager.addView(floatView, windowParams);
	        	}
	        }
    	} catch (Exception e) {
    		LogUtil.e(e);
    	}
    }
    
    public static void onDestroy() {
    	if(floatView!=null) {
    		floatView.onDestroy();
    	}
    }
    
    /**
     * 显示/隐藏红点
     * 
     * @param isShow boolean: 是否显示
     * @param type
     *          RedDotType: 需要更新的红点的类型
     */
    public static void showOrHideRedDot(boolean isShow, RedDotType type) {
	    try {
	    	if (isShow) {
	    		shownRedDots.add(type);
	    	} else {
	    		shownRedDots.remove(type);
	    	}
	    	// Both views are updated: the big window gets the specific type, the float view only
	    	// the show flag.
	    	bigWindow.showOrHideRedDot(isShow, type);
			floatView.showOrHideRedDot(isShow);
	    } catch (Exception e) {
	        LogUtil.e(e.getMessage(), e);
	    }
	}
}
