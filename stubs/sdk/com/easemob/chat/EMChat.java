// Replacement of Easemob chat SDK 2.x for this app: the SDK entry point. init() keeps the app's Context
// and starts an empty chat state (conversations, messages, groups) held in the app's process.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    Context context;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        EMChatManager.instance = new EMChatManager();
        EMGroupManager.instance = new EMGroupManager();
    }

    public void setDebugMode(boolean debugMode) {
    }
}
