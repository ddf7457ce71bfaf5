// Replacement of Easemob chat SDK 2.x for this app: login of the current user, the conversations and
// messages held in the app's process, and receiveMessage, the one way a message reaches the user (it
// stands for the chat server pushing a message from a patient, a peer, a group or "systips").
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

    static volatile EMChatManager instance = new EMChatManager();

    private final EMChatOptions chatOptions = new EMChatOptions();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private final Map<String, EMMessage> messages = Collections.synchronizedMap(new HashMap<String, EMMessage>());
    private long lastMsgId = System.currentTimeMillis();
    private long lastMsgTime;
    volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                    callback.onError(1, "invalid user name or password");
                    return;
                }
                currentUser = userName;
                callback.onSuccess();
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    // stands for the chat server dropping the connection ("conflict": the user logged in elsewhere)
    public void disconnect(String errorString) {
        currentUser = null;
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisConnected(errorString);
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void activityResumed() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (conversations) {
            return new Hashtable<>(conversations);
        }
    }

    public EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    // Sends a message of the current user to the peer or group in its "to": it joins that conversation, read.
    public void sendMessage(EMMessage message) {
        stamp(message);
        getConversation(message.getTo()).addMessage(message, false);
    }

    private void stamp(EMMessage message) {
        synchronized (this) {
            message.msgId = String.valueOf(++lastMsgId);
            message.msgTime = lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1);
        }
        messages.put(message.msgId, message);
    }

    // Delivers a message to the current user: it joins the sender's conversation (the group's for a group
    // message), counts as unread, and the app gets the new-message broadcast. Any thread may call it.
    public void receiveMessage(EMMessage message) {
        stamp(message);
        getConversation(message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo())
                .addMessage(message, true);
        Context context = EMChat.getInstance().context;
        context.sendBroadcast(new Intent(NEW_MESSAGE_ACTION).setPackage(context.getPackageName())
                .putExtra("msgid", message.msgId)
                .putExtra("from", message.getFrom())
                .putExtra("type", message.getType().ordinal()));
    }
}
