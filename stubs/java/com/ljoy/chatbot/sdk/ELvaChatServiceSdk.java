// Stands in for the AIHelp chat SDK (customer service, not served here): each call prints its name and arguments; it opens no chat.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    public static void init(Activity activity, String appSecret, String domain, String appId) {
        System.out.println("init " + appSecret + " " + domain + " " + appId);
        System.out.flush();
    }

    public static void showOPList(String gameName, String userName, String uid, String parseId, String serverId,
                                  String showConversationFlag, HashMap<String, Object> customData, int defaultTabIndex) {
        System.out.println("showOPList gameName=" + gameName + " userName=" + userName + " uid=" + uid + " parseId=" + parseId
                + " serverId=" + serverId + " showConversationFlag=" + showConversationFlag + " customData=" + customData
                + " defaultTabIndex=" + defaultTabIndex);
        System.out.flush();
    }
}
