/*
 * Declares the callback-style client for the SDK's server calls: accounts, verification codes,
 * third-party logins, products, payment and BI events. Most calls take a Context and an
 * ObserverOnNextAndErrorListener typed by their result, so the outcome arrives later through
 * onNext or onError rather than as a return value. The sign-in activities, for example, react to
 * channelLogin in those two callbacks. getUser, setUser and checkLoginType are the synchronous
 * exceptions.
 */
package com.belrevex.overseas.sdk.service;

import android.content.Context;

import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.ProductInfo;
import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.AccountType;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * call back方式访问hoolai logic接口类
 */
public interface BelrevexHttpMethodsInterface {
    void init(Context context, ObserverOnNextAndErrorListener<BelrevexChannelInfo> observer);

    void login(Context context, String username, String password, ObserverOnNextAndErrorListener<User> observer);

    void trialLogin(Context context, ObserverOnNextAndErrorListener<User> observer);

    void getProductInfo(Context context, String channelId, int page, String host, ObserverOnNextAndErrorListener<List<ProductInfo>> observer);

    void getShortTermItem(Context context, ObserverOnNextAndErrorListener<List<ShortTermItem>> observer);

    void payOrderRegist(Context context, OrderInfo orderInfo, ObserverOnNextAndErrorListener<Map<String, String>> observer);

    /**
     * The two sendBIData overloads differ in transport: this one takes the event fields one by one
     * and reports through the SDK observer, while the other takes a prepared parameter map and a
     * Retrofit Callback on the raw ResponseBody.
     */
    void sendBIData(final Context context, Long id, int eventType, String gameId,
                    String roleName, String roleGrade, String balance, String vipLevel,
                    String channelOrderId, int payAmount, int pid, ObserverOnNextAndErrorListener<String> observer);

    void sendBIData(final Context context, Map<String, String> paramsMap, final Callback<ResponseBody> retrofitCallBack);

    /**
     * Returns its answer directly instead of through an observer, classifying the given username
     * as an AccountType.
     */
    AccountType checkLoginType(String username);

    void resetAccount(Context context, String username, String verifycode, ObserverOnNextAndErrorListener<User> observer);

    void changePwd(Context context, String verifycode, String password, ObserverOnNextAndErrorListener<String> observer);

    /**
     * getVerifyCode reports a String, whereas the registration and binding code requests report a
     * Map<String, Object>.
     */
    void getVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<String> observer);

    void getRegistVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<Map<String, Object>> observer);

    void registerByAccount(Context context, String username, String password, ObserverOnNextAndErrorListener<User> observer);

    void registerByCode(Context context, String username, String password, String verifycode, ObserverOnNextAndErrorListener<User> observer);

    void findPwd(Context context, String username, String password, String verifycode, ObserverOnNextAndErrorListener<User> observer);

    /**
     * These two accessors take no Context or observer, unlike the network calls around them.
     */
    User getUser();

    void setUser(User user);

    /**
     * The two overloads differ only by the extra param string; in both, the parameter named
     * username is an int.
     */
    void sendActivation(Context context, int username, String mobile, String param, ObserverOnNextAndErrorListener<String> observer);

    void sendActivation(Context context, int username, String mobile, ObserverOnNextAndErrorListener<String> observer);

    void bindAccount(Context context, String username, String password, ObserverOnNextAndErrorListener<String> observer);

    /**
     * Used by the Facebook sign-in with the channel name, the Facebook user id as openid and the
     * access token as session.
     */
    void channelLogin(Context context, String channel, String openid, String session, ObserverOnNextAndErrorListener<User> observer);

    /**
     * Used by the Google sign-in, which passes the account id as openid, the ID token, and the
     * client id the token was requested for; the User arrives through onNext.
     */
    void channelLogin(Context context, String channel, String openid, String idtoken, String client_id, ObserverOnNextAndErrorListener<User> observer);

    void isSupportThirdPay(Context context, ObserverOnNextAndErrorListener<Boolean> observer);

    /**
     * Takes the order number together with the product id, purchase token and signature of a
     * Google purchase, and reports a String result.
     */
    void googleSurePay(final Context context, String orderNo, String productId, String purchaseToken, String signature, ObserverOnNextAndErrorListener<String> observer);

    void bindPhone(Context context, String mobile, String verifyCode, String password, ObserverOnNextAndErrorListener<String> observer);

    void getBindVerifyCode(Context context, String mobile, ObserverOnNextAndErrorListener<Map<String, Object>> observer);
}
