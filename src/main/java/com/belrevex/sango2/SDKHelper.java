/*
 * Connects the overseas SDK to native game code in both directions. Requests from native code are
 * posted to the UI thread and forwarded to HLSdk's API, and SDK results are posted to the GL
 * thread before they reach native methods. SDK init and login results can arrive before native
 * code calls init, so the last init status, init message and logged-in user are kept in static
 * fields. Once native code is ready they are replayed: init() replays the init result, and onInit
 * sends the cached user after reporting the init status.
 */
package com.belrevex.sango2;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.engine.HLHelper;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.ExitCallback;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.api.ThirdPayCallback;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.PayType;
import com.belrevex.overseas.sdk.model.User;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SDKHelper {
	/**
	 * Set once init() runs. Until then, login failures are dropped, and the init status and user
	 * are only cached.
	 */
	private static boolean nativeInited = false;

	/**
	 * Zero is treated as "no result yet", so init() replays only a non-zero status.
	 */
	private static int sdkInitStatus = 0;
	private static String sdkInitMsg = null;
	/**
	 * The last logged-in user, replaced on each login success and cleared on logout; onInit
	 * resends it to native code.
	 */
	private static SDKUser sdkUser = null;

	private static GameMainActivity getContext() {
		return (GameMainActivity) GameMainActivity.getContext();
	}

	public static void init() {
		nativeInited = true;

		// Replays an init result that the SDK delivered before native code was ready; the cached
		// user is not sent from here.
		if (0 != sdkInitStatus) {
			onInitNative(sdkInitStatus, sdkInitMsg);
		}
	}

	public static void login() {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().login(getContext());
			}
		});
	}

	public static void logout() {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().logout(getContext());
			}
		});
	}

	public static void exit() {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().exit(getContext(), new ExitCallback() {
					public void onExitSuccess() {
						// On success the task is sent back, the activity finished, the home screen
						// brought up and the process killed, so nothing after killProcess runs.
						getContext().moveTaskToBack(true);
						getContext().finish();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getContext().startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
		});
	}

	public static void setUserExtData(final Map<String, String> data) {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().setUserExtData(getContext(), data);
			}
		});
	}

	public static void sendBIData(final String typename,
			final String jsonStrData) {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().sendBIData(getContext(), typename, jsonStrData,
						new SendBICallback() {
							@Override
							public void onSendBIResult(String result) {
								// The result is only logged; native code gets no callback.
								Log.d("SDKHelper", "sendBIData callback "
										+ result);
							}
						});
			}
		});
	}

	public static void accountManage() {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().accountManage();
			}
		});
	}

	public static void pay(final String itemName, final int amount,
			final String callbackInfo) {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				// callbackInfo has to be JSON carrying itemId, currency, useThirdPay and payType.
				// The whole string is also sent to the SDK, Base64-encoded.
				JSONObject paramJson = JSON.parseObject(callbackInfo);
				String productId = paramJson.getString("itemId");
				String currency = paramJson.getString("currency");
				boolean useThirdPay = paramJson.getBoolean("useThirdPay");
				int payTag = paramJson.getInteger("payType");

				PayType payType = null;
				// The last enum constant whose type equals payType wins. If none matches, payType
				// stays null and is passed on as null.
				for (PayType type : PayType.values()) {
					if (type.getType() == payTag) {
						payType = type;
					}
				}
				Log.i("useThirdPay ", "pay " + useThirdPay);

				// NO_WRAP keeps the encoding on one line; getBytes uses the platform's default
				// charset.
				String strBase64 = Base64.encodeToString(
						callbackInfo.getBytes(), Base64.NO_WRAP);
				Log.i("strBase64  @@@@@  ", strBase64);
				// amount is widened to Long, and both pay outcomes are forwarded to native code on
				// the GL thread.
				HLSdk.getApi().pay(getContext(), productId, itemName,
						Long.valueOf(amount), currency, strBase64, payType,
						useThirdPay, new PayCallback() {
							public void onSuccess() {
								HLHelper.getsHLHelperListener().runOnGLThread(
										new Runnable() {
											public void run() {
												onPaySuccessNative();
											}
										});
							}

							public void onFail(final String msg) {
								HLHelper.getsHLHelperListener().runOnGLThread(
										new Runnable() {
											public void run() {
												onPayFailNative(msg);
											}
										});
							}
						});
			}
		});
	}

	public static void onInit(int status, final String msg) {
		// Stored before the nativeInited check, so init() can replay it if native code starts
		// later.
		sdkInitStatus = status;
		sdkInitMsg = msg;

		if (nativeInited) {
			HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
				public void run() {
					onInitNative(sdkInitStatus, sdkInitMsg);

					// A login that completed before this init result reached native code is
					// delivered right after it.
					if (null != sdkUser) {
						onLoginSuccessNative(sdkUser);
					}
				}
			});
		}
	}

	public static void onLoginFailed(final String msg) {
		// Failures that arrive before native init are not cached and are lost.
		if (nativeInited) {
			HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
				public void run() {
					onLoginFailedNative(msg);
				}
			});
		}
	}

	public static void onLoginSuccess(User u) {
		// A fresh SDKUser is built from the User fields so native code receives a plain holder; it
		// stays cached for a later onInit.
		sdkUser = new SDKUser();
		sdkUser.uid = u.getUid();
		sdkUser.channel = u.getChannel();
		sdkUser.channelUid = u.getChannelUid();
		sdkUser.loginChannel = u.getLoginChannel();
		sdkUser.access_token = u.getAccess_token();
		sdkUser.username = u.getUsername();
		sdkUser.expires_in = u.getExpires_in();
		sdkUser.recovery_code = u.getRecovery_code();
		sdkUser.recovery_id = u.getRecovery_id();
		sdkUser.device_id = u.getDevice_id();
		sdkUser.email = u.getEmail();

		if (nativeInited) {
			HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
				public void run() {
					// Reads the static field only when the runnable runs, so a logout or a newer
					// login in between changes what is sent.
					onLoginSuccessNative(sdkUser);
				}
			});
		}
	}

	public static void onLogout() {
		// Cleared first, so a later onInit does not resend a logged-out user.
		sdkUser = null;

		if (nativeInited) {
			HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
				public void run() {
					onLoginoutNative();
				}
			});
		}
	}

	public static void getProductInfo(final String[] idsArr) {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				List<String> idsList = Arrays.asList(idsArr);
				HLSdk.getApi().productInfo(getContext(), idsList,
						new ProductCallback() {
							public void onProductInfo(List<PayProduct> products) {
								// Serialized on the SDK callback thread; the GL-thread runnable
								// only passes the string on.
								final String productStr = JSON.toJSONString(products);
								HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
									public void run() {
										onGetProductInfoSuccessNative(productStr);
									}
								});
							}

							public void onFail(String msg) {
								// Failures are only logged; native code is not told.
								Log.i("SDKHelper+++", "onFail   " + msg);
							}
						});
			}
		});
	}

	public static void supportThirdPayShorttermOrCashcard() {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().supportThirdPayShorttermOrCashcard(getContext(),
						new ThirdPayCallback() {

							public void result(final boolean isSupport) {
								HLHelper.getsHLHelperListener().runOnGLThread(new Runnable() {
									public void run() {
										onSupportShorttermOrCashcard(isSupport);
									}
								});
							}
						});
			}
		});
	}

	public static void reportData(final String type,
			final TreeMap<String, String> param) {
		getContext().runOnUIThread(new Runnable() {
			public void run() {
				HLSdk.getApi().reportData(type, param);
			}
		});
	}

	public static void testCrash() {
		// Throws a Java test crash through the Bugly crash reporter.
		CrashReport.testJavaCrash();
	}

	/**
	 * Implemented in native code and called only from init() or from GL-thread runnables in this
	 * class.
	 */
	private static native void onInitNative(int status, String msg);

	private static native void onLoginFailedNative(String msg);

	private static native void onLoginSuccessNative(SDKUser user);

	private static native void onGetProductInfoSuccessNative(String productInfo);

	private static native void onLoginoutNative();

	private static native void onSupportShorttermOrCashcard(boolean isSupport);

	private static native void onPayFailNative(String msg);

	private static native void onPaySuccessNative();
}
