/*
 * Every request is a form-encoded POST to a path under the open API base URL. form() builds the
 * fields, and call() parses the JSON reply and reports through an ObserverOnNextAndErrorListener.
 * Retrofit callbacks are posted to the main looper, so observers run on the UI thread. The
 * singleton keeps the logged-in User: a call whose parsed result is a User stores it, and
 * form(true, ...) adds its uid and access_token.
 */
package com.belrevex.overseas.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The SDK's server client: form posts answered with JSON {code, msg, data}, results on the main thread. */
public class BelrevexHttpMethods implements BelrevexHttpMethodsInterface {
    /**
     * The path is taken as-is (encoded = true), so slashes in paths like user/login are not
     * escaped. post parses the reply as JSON, while raw hands the body over unparsed.
     */
    interface Api {
        @FormUrlEncoded
        @POST("{path}")
        Call<JsonObject> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> f);

        @FormUrlEncoded
        @POST("{path}")
        Call<ResponseBody> raw(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> f);
    }

    /**
     * Created eagerly; the state below is shared by every caller of getInstance.
     */
    private static final BelrevexHttpMethods INSTANCE = new BelrevexHttpMethods();
    /**
     * call compares the Type by identity with this object, so only this constant selects
     * whole-answer mode, not an equal TypeToken.
     */
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();
    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();
    private String baseUrl;
    private Api api;
    /**
     * Set by setUser and by any call whose result parses to a User; the logout broadcast sets it
     * to null.
     */
    private User user;

    public static BelrevexHttpMethods getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so that two threads cannot build two Retrofit instances for one URL. The URL is
     * read on each call, so a changed configuration takes effect on the next request.
     */
    private synchronized Api api() {
        String u = BuildPackageInfo.getInstance().getAccessOpenApiUrl();
        // Retrofit needs a base ending in '/': e.g. a base ending in "/api" becomes "/api/", so
        // "user/login" resolves below it instead of replacing its last segment.
        u = u.endsWith("/") ? u : u + "/";
        if (!u.equals(baseUrl)) {
            api = new Retrofit.Builder().baseUrl(u).client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable r) {
                            // A new Handler on the main looper for each callback, so results reach
                            // observers on the UI thread.
                            new Handler(Looper.getMainLooper()).post(r);
                        }
                    }).build().create(Api.class);
            baseUrl = u;
        }
        return api;
    }

    /**
     * kv must hold key, value pairs in order, so its length must be even; a pair whose value is
     * null is left out.
     */
    private Map<String, String> form(boolean withUser, String... kv) {
        Map<String, String> f = new HashMap<>();
        // With no stored user, the credentials are silently left out even when withUser is true.
        if (withUser && user != null) {
            f.put("uid", String.valueOf(user.getUid()));
            f.put("access_token", String.valueOf(user.getAccess_token()));
        }
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                // A later duplicate key overwrites an earlier one, including uid or access_token
                // if passed in kv.
                f.put(kv[i], kv[i + 1]);
            }
        }
        return f;
    }

    /** Posts the form; type MAP hands over the whole answer, any other type the data of a code 0 answer. */
    private <T> void call(String path, final Type type, final ObserverOnNextAndErrorListener<T> o, Map<String, String> f) {
        api().post(path, f).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> c, Response<JsonObject> r) {
                // body() is null for a non-2xx status, so the error carries the HTTP status code
                // and reason.
                JsonObject j = r.body();
                if (j == null) {
                    o.onError(new BelrevexException(r.code(), r.message()));
                } else if (type != MAP && j.get("code").getAsInt() != 0) {
                    o.onError(new BelrevexException(j.get("code").getAsInt(), j.get("msg").getAsString()));
                } else {
                    // MAP mode parses the whole object, code and msg included, so the caller must
                    // check the code itself.
                    T t = gson.fromJson(type == MAP ? j : j.get("data"), type);
                    // Any call yielding a User, e.g. login, register or channelLogin, replaces the
                    // stored user as a side effect.
                    if (t instanceof User) {
                        user = (User) t;
                    }
                    o.onNext(t);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> c, Throwable e) {
                // Connection errors, timeouts and reply conversion errors all share
                // NETWORK_EXCEPTION.
                o.onError(new BelrevexException(BelrevexException.NETWORK_EXCEPTION, String.valueOf(e.getMessage())));
            }
        });
    }

    private void callForString(String path, ObserverOnNextAndErrorListener<String> o, Map<String, String> f) {
        call(path, String.class, o, f);
    }

    private void callForUser(String path, ObserverOnNextAndErrorListener<User> o, Map<String, String> f) {
        call(path, User.class, o, f);
    }

    private String udid() {
        return AccessHttpService.getUDID();
    }

    @Override
    public void init(Context context, ObserverOnNextAndErrorListener<BelrevexChannelInfo> observer) {
        // Parses data into a new BelrevexChannelInfo without installing it as the shared instance.
        call("init", BelrevexChannelInfo.class, observer, form(false, "device_id", udid()));
    }

    @Override
    public void login(Context context, String username, String password, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/login", observer, form(false, "username", username, "password", password));
    }

    @Override
    public void trialLogin(Context context, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/trial", observer, form(false, "device_id", udid()));
    }

    @Override
    public void getProductInfo(Context context, String channelId, int page, String host, ObserverOnNextAndErrorListener<List<ProductInfo>> observer) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds ProductInfo
        // objects rather than maps.
        call("pay/products", new TypeToken<List<ProductInfo>>() {}.getType(), observer, form(false, "channelId", channelId, "page", String.valueOf(page)));
    }

    @Override
    public void getShortTermItem(Context context, ObserverOnNextAndErrorListener<List<ShortTermItem>> observer) {
        call("pay/shortTerm", new TypeToken<List<ShortTermItem>>() {}.getType(), observer, form(false));
    }

    @Override
    public void payOrderRegist(Context context, OrderInfo o, ObserverOnNextAndErrorListener<Map<String, String>> observer) {
        // amount is posted through String.valueOf, and payType as its numeric code, or left out
        // when null.
        call("pay/order", new TypeToken<Map<String, String>>() {}.getType(), observer, form(true, "productId", o.getProductId(),
                "itemName", o.getItemName(), "amount", String.valueOf(o.getAmount()), "currency", o.getCurrency(),
                "callbackInfo", o.getCallbackInfo(), "payType", o.getPayType() == null ? null : String.valueOf(o.getPayType().getType())));
    }

    @Override
    public void sendBIData(Context context, Long id, int eventType, String gameId, String roleName, String roleGrade, String balance,
                           String vipLevel, String channelOrderId, int payAmount, int pid, ObserverOnNextAndErrorListener<String> observer) {
        // Numeric arguments become decimal text; null string arguments are left out.
        callForString("bi/send", observer, form(true, "id", String.valueOf(id), "eventType", String.valueOf(eventType), "gameId", gameId,
                "roleName", roleName, "roleGrade", roleGrade, "balance", balance, "vipLevel", vipLevel,
                "channelOrderId", channelOrderId, "payAmount", String.valueOf(payAmount), "pid", String.valueOf(pid)));
    }

    @Override
    public void sendBIData(Context context, Map<String, String> paramsMap, Callback<ResponseBody> retrofitCallBack) {
        // Credentials go in first, so paramsMap can overwrite uid or access_token; the raw body
        // reaches the callback on the main thread.
        Map<String, String> f = form(true);
        f.putAll(paramsMap);
        api().raw("bi/send", f).enqueue(retrofitCallBack);
    }

    @Override
    public AccountType checkLoginType(String username) {
        return username != null && Patterns.EMAIL_ADDRESS.matcher(username).matches() ? AccountType.EMAIL : AccountType.ACCOUNT;
    }

    @Override
    public void resetAccount(Context context, String username, String verifycode, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/reset", observer, form(false, "username", username, "verifycode", verifycode));
    }

    @Override
    public void changePwd(Context context, String verifycode, String password, ObserverOnNextAndErrorListener<String> observer) {
        callForString("user/changePwd", observer, form(true, "verifycode", verifycode, "password", password));
    }

    @Override
    public void getVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<String> observer) {
        // The mobile argument is sent under the key email.
        callForString("code/send", observer, form(true, "email", mobile));
    }

    @Override
    public void getRegistVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<Map<String, Object>> observer) {
        // The observer gets the whole answer; a nonzero code is not turned into onError here.
        call("code/regist", MAP, observer, form(false, "email", mobile));
    }

    @Override
    public void registerByAccount(Context context, String username, String password, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/register", observer, form(false, "username", username, "password", password, "device_id", udid()));
    }

    @Override
    public void registerByCode(Context context, String username, String password, String verifycode, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/registerByCode", observer, form(false, "email", username, "password", password, "verifycode", verifycode, "device_id", udid()));
    }

    @Override
    public void findPwd(Context context, String username, String password, String verifycode, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/findPwd", observer, form(false, "username", username, "password", password, "verifycode", verifycode));
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void sendActivation(Context context, int username, String mobile, String param, ObserverOnNextAndErrorListener<String> observer) {
        callForString("user/activation", observer, form(true, "username", String.valueOf(username), "mobile", mobile, "param", param));
    }

    @Override
    public void sendActivation(Context context, int username, String mobile, ObserverOnNextAndErrorListener<String> observer) {
        // A null param is left out by form().
        sendActivation(context, username, mobile, null, observer);
    }

    @Override
    public void bindAccount(Context context, String username, String password, ObserverOnNextAndErrorListener<String> observer) {
        callForString("user/bindAccount", observer, form(true, "username", username, "password", password));
    }

    @Override
    public void channelLogin(Context context, String channel, String openid, String session, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/channelLogin", observer, form(false, "channel", channel, "openid", openid, "session", session));
    }

    @Override
    public void channelLogin(Context context, String channel, String openid, String idtoken, String client_id, ObserverOnNextAndErrorListener<User> observer) {
        callForUser("user/channelLogin", observer, form(false, "channel", channel, "openid", openid, "idtoken", idtoken, "client_id", client_id));
    }

    @Override
    public void isSupportThirdPay(Context context, ObserverOnNextAndErrorListener<Boolean> observer) {
        call("pay/thirdPay", Boolean.class, observer, form(false));
    }

    @Override
    public void googleSurePay(Context context, String orderNo, String productId, String purchaseToken, String signature, ObserverOnNextAndErrorListener<String> observer) {
        callForString("pay/googleSure", observer, form(true, "orderNo", orderNo, "productId", productId, "purchaseToken", purchaseToken, "signature", signature));
    }

    @Override
    public void bindPhone(Context context, String mobile, String verifyCode, String password, ObserverOnNextAndErrorListener<String> observer) {
        // Posts to user/bindEmail with the mobile argument under the key email.
        callForString("user/bindEmail", observer, form(true, "email", mobile, "verifycode", verifyCode, "password", password));
    }

    @Override
    public void getBindVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<Map<String, Object>> observer) {
        // Like getRegistVerifyCode, but it also sends the stored user's credentials.
        call("code/bind", MAP, observer, form(true, "email", mobile));
    }
}
