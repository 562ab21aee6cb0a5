/*
 * Reaches the optional AIHelp chat SDK through reflection, so the app runs whether or not that
 * library is present. getInstance loads ELvaChatServiceSdk once it succeeds and returns null while
 * the class is missing, so callers need a null check. init and showOPList look up that class's
 * static methods, invoke them, and catch and log any exception.
 */
package com.belrevex.overseas.sdk.reflection;

import android.app.Activity;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

public class AIHelperReflectUtil {
    private static AIHelperReflectUtil instance;
    /**
     * Set by getInstance; init and showOPList dereference it, so they depend on a successful
     * getInstance first.
     */
    public static Class class_ELvaChatServiceSdk;

    private AIHelperReflectUtil() {
    }

    public static AIHelperReflectUtil getInstance() {
        if (null == instance) {
            instance = new AIHelperReflectUtil();
            try {
                class_ELvaChatServiceSdk = Class.forName("com.ljoy.chatbot.sdk.ELvaChatServiceSdk");
            } catch (Exception e) {
                LogUtil.print("无AIHelp模块");
                // Clearing the instance makes this call return null and lets the next call try
                // loading the class again.
                instance = null;
                e.printStackTrace();
            }
        }
        return instance;
    }

    public void init(Activity activity, String appSecret, String domain, String appId) {
        try {
            Method method_init = class_ELvaChatServiceSdk.getMethod("init", Activity.class, String.class, String.class, String.class);
            // The receiver is null because init is invoked as a static method.
            method_init.invoke(null, activity, appSecret, domain, appId);
        } catch (Exception e) {
            LogUtil.print("无AIHelp模块");
        }
    }

    /**
     * 通过反射调用ELvaChatServiceSdk.showOPList
     */
    public void showOPList(String gameName, String userName, String uid, String parseId, String serverId, String showConversationFlag,
                           HashMap<String, Object> customData, int defaultTabIndex) {
        try {
            // Unlike getMethod in init, getDeclaredMethod also finds non-public methods declared
            // on that class; the parameter types must match exactly, including int.class for the
            // tab index.
            Method method_showOPList = class_ELvaChatServiceSdk.getDeclaredMethod("showOPList", String.class, String.class, String.class,
                    String.class, String.class, String.class, HashMap.class, int.class);
            method_showOPList.invoke(null, gameName, userName, uid, parseId, serverId, showConversationFlag,
                    customData, defaultTabIndex);
        } catch (Exception e) {
            LogUtil.print("无AIHelp模块");
            e.printStackTrace();
        }
    }

}
