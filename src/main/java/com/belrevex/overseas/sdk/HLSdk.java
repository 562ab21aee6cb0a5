/*
 * Single entry point of the SDK for the game. Static init replaces any earlier instance, registers
 * a LoginReceiver on the local broadcast manager for LOGIN and LOGOUT, starts the reflected
 * customer-service helper when one is present, and asks the server for channel info, reporting the
 * outcome to the listener's onInit. init must run before getApi, which otherwise returns null.
 * Login and account screens open as LoginActivity and report back through local broadcasts.
 * Payment registers an order with the server, buys through Billing and, for non-third-party pay,
 * confirms the purchase with the server. BI calls post maps to the server and hand back the raw
 * body.
 */
package com.belrevex.overseas.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.api.ExitCallback;
import com.belrevex.overseas.sdk.api.HLSdkListener;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.api.SendBICallback;
import com.belrevex.overseas.sdk.api.ThirdPayCallback;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.model.PayType;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.receiver.LoginReceiver;
import com.belrevex.overseas.sdk.reflection.AIHelperReflectUtil;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.stubs.billing.Billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The SDK's entry: init from the game's activity, then the api the game calls through getApi(). */
public class HLSdk {
    /**
     * Set by each init call and returned by getApi; null until the first init.
     */
    public static HLSdk instance;
    /**
     * False from the start of each init until the server's channel info arrives; stays false when
     * init fails.
     */
    public static boolean initSuccess;
    /**
     * Bound to the game activity in init; BaseFragment and logout send login and logout broadcasts
     * through it.
     */
    public LocalBroadcastManager localBroadcastManager;
    /** The game's role data from setUserExtData. */
    public Map<String, String> roleData = new HashMap<String, String>();
    /**
     * The activity passed to init; accountManage and reportData use it instead of a caller's
     * activity.
     */
    private Activity activity;
    private HLSdkListener listener;
    /**
     * One receiver per instance, so init can unregister exactly the one it registered earlier.
     */
    private final LoginReceiver receiver = new LoginReceiver();

    public static HLSdk getApi() {
        return instance;
    }

    public static void init(Activity gameActivity, final HLSdkListener listener) {
        // Third-party keys from the package config; when the map is null the helper gets null for
        // all three values.
        Map<String, String> third = BuildPackageInfo.getInstance().getThirdInfo();
        // Unregister the previous instance's receiver first; otherwise repeated init would leave
        // the old receiver registered and login broadcasts would reach both.
        if (instance != null) {
            instance.localBroadcastManager.unregisterReceiver(instance.receiver);
        }
        initSuccess = false;
        instance = new HLSdk();
        instance.activity = gameActivity;
        instance.listener = listener;
        instance.localBroadcastManager = LocalBroadcastManager.getInstance(gameActivity);
        IntentFilter filter = new IntentFilter(LoginReceiver.LOGIN);
        filter.addAction(LoginReceiver.LOGOUT);
        instance.localBroadcastManager.registerReceiver(instance.receiver, filter);
        // The helper is only set up when AIHelperReflectUtil.getInstance() returns non-null.
        if (AIHelperReflectUtil.getInstance() != null) {
            AIHelperReflectUtil.getInstance().init(gameActivity, third == null ? null : third.get("aihelpAppSecret"),
                    third == null ? null : third.get("aihelpDomain"), third == null ? null : third.get("aihelpAppId"));
        }
        // Asynchronous: init returns before this reply, so the game must wait for onInit before
        // relying on initSuccess or the channel info.
        BelrevexHttpMethods.getInstance().init(gameActivity, new ObserverOnNextAndErrorListener<BelrevexChannelInfo>() {
            @Override
            public void onNext(BelrevexChannelInfo info) {
                // Stored before the flag and the callback, so code reacting to onInit(1) already
                // sees the channel info.
                BelrevexChannelInfo.setInstance(info);
                initSuccess = true;
                listener.onInit(1, "init success");
            }

            @Override
            public void onError(BelrevexException e) {
                // Status -1 carries the server error message; initSuccess stays false and
                // BelrevexChannelInfo is not replaced.
                listener.onInit(-1, e.getMessage());
            }
        });
    }

    public Activity getGameActivity() {
        return activity;
    }

    public HLSdkListener getListener() {
        return listener;
    }

    public void login(Activity activity) {
        // accountManage false makes LoginActivity open the login screen rather than the account
        // screen.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("accountManage", false));
    }

    public void logout(Activity activity) {
        // Only broadcasts LOGOUT locally; the registered LoginReceiver handles it.
        localBroadcastManager.sendBroadcast(new Intent(LoginReceiver.LOGOUT));
    }

    public void accountManage() {
        // Uses the stored init activity; true makes LoginActivity open AccountManageFragment.
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("accountManage", true));
    }

    public void exit(Activity activity, ExitCallback callback) {
        // Reports success at once, with no dialog or cleanup.
        callback.onExitSuccess();
    }

    /** Keeps the game's role data and reports it to BI. */
    public void setUserExtData(Activity activity, Map<String, String> data) {
        // putAll merges, so keys from earlier calls stay unless overwritten; the float panel later
        // reads serverId from here.
        roleData.putAll(data);
        // Uid 0 is sent when no user is logged in.
        User u = BelrevexHttpMethods.getInstance().getUser();
        // A missing or non-numeric eventType becomes 0 through toInt. The result is only logged,
        // and errors go to Observer's default onError, which logs them.
        BelrevexHttpMethods.getInstance().sendBIData(activity, u == null ? 0L : u.getUid(), toInt(data.get("eventType")),
                data.get("serverId"), data.get("roleName"), data.get("roleLevel"), data.get("balance"), data.get("vipLevel"),
                "", 0, BuildPackageInfo.getInstance().getProductId(), new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        LogUtil.print("setUserExtData " + s);
                    }
                });
    }

    public void sendBIData(Activity activity, String typeName, String json, SendBICallback callback) {
        // The JSON string travels as the single data field; sendBI adds type.
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", json);
        sendBI(activity, typeName, params, callback);
    }

    /**
     * Fire-and-forget variant using the init activity; the result is only logged.
     */
    public void reportData(String type, TreeMap<String, String> params) {
        sendBI(activity, type, params, new SendBICallback() {
            @Override
            public void onSendBIResult(String result) {
                LogUtil.print("reportData " + result);
            }
        });
    }

    private void sendBI(Activity activity, String type, Map<String, String> params, final SendBICallback callback) {
        // Copy so the caller's map is not changed; type is put last, so a type key in params is
        // overwritten.
        Map<String, String> map = new HashMap<String, String>(params);
        map.put("type", type);
        BelrevexHttpMethods.getInstance().sendBIData(activity, map, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // s stays null when reading the body throws, including a non-2xx response where
                // Retrofit's body() is null, so the callback then gets null just as on failure.
                String s = null;
                try {
                    s = response.body().string();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                callback.onSendBIResult(s);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.e(t);
                // Network failure: the callback still runs once, with null.
                callback.onSendBIResult(null);
            }
        });
    }

    public void productInfo(Activity activity, final List<String> ids, final ProductCallback callback) {
        BuildPackageInfo config = BuildPackageInfo.getInstance();
        // Fetches the channel's whole product list, then keeps only the ids the game asked for.
        BelrevexHttpMethods.getInstance().getProductInfo(activity, String.valueOf(config.getChannelId()), 1,
                config.getChargeOpenApiUrl(), new ObserverOnNextAndErrorListener<List<ProductInfo>>() {
                    @Override
                    public void onNext(List<ProductInfo> infos) {
                        // The result keeps the server's order; requested ids the server lacks are
                        // left out, and no match gives an empty list. Example: ids [a, c] against
                        // server [a, b, c] yields [a, c].
                        List<PayProduct> list = new ArrayList<PayProduct>();
                        for (ProductInfo i : infos) {
                            if (ids.contains(i.getProductId())) {
                                list.add(i);
                            }
                        }
                        callback.onProductInfo(list);
                    }

                    @Override
                    public void onError(BelrevexException e) {
                        callback.onFail(e.getMessage());
                    }
                });
    }

    public void supportThirdPayShorttermOrCashcard(Activity activity, final ThirdPayCallback callback) {
        BelrevexHttpMethods.getInstance().isSupportThirdPay(activity, new Observer<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                callback.result(b);
            }

            @Override
            public void onError(BelrevexException e) {
                // Logs through Observer's default, then reports no support, so the callback
                // receives an answer on error too.
                super.onError(e);
                callback.result(false);
            }
        });
    }

    /** Registers the order, buys through billing (Google or the third-party shop) and confirms a Google purchase. */
    public void pay(final Activity activity, final String productId, String itemName, Long amount, String currency,
                    String callbackInfo, PayType payType, final boolean useThirdPay, final PayCallback callback) {
        OrderInfo order = new OrderInfo(productId, itemName, amount, currency, callbackInfo, payType);
        // Step one: the server registers the order and replies with a map holding orderNo.
        BelrevexHttpMethods.getInstance().payOrderRegist(activity, order, new Observer<Map<String, String>>() {
            @Override
            public void onNext(Map<String, String> m) {
                String orderNo = m.get("orderNo");
                // Billing.buy returns the purchase synchronously here; null means nothing was
                // paid.
                String[] purchase = Billing.buy(orderNo, productId);
                if (purchase == null) {
                    callback.onFail("purchase not paid");
                } else if (useThirdPay) {
                    callback.onSuccess();
                } else {
                    // Google pay: the two strings from buy go to googleSurePay with orderNo and
                    // productId, and success is reported only after the server confirms.
                    BelrevexHttpMethods.getInstance().googleSurePay(activity, orderNo, productId, purchase[0], purchase[1],
                            new Observer<String>() {
                                @Override
                                public void onNext(String s) {
                                    callback.onSuccess();
                                }

                                @Override
                                public void onError(BelrevexException e) {
                                    callback.onFail(e.getMessage());
                                }
                            });
                }
            }

            @Override
            public void onError(BelrevexException e) {
                callback.onFail(e.getMessage());
            }
        });
    }

    /**
     * Returns 0 for null or unparsable text: "12" gives 12, null and "abc" give 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Base observer whose onError only logs; subclasses that do not override it give the caller no
     * error callback.
     */
    private abstract static class Observer<T> implements ObserverOnNextAndErrorListener<T> {
        @Override
        public void onError(BelrevexException e) {
            LogUtil.e(e);
        }
    }
}
