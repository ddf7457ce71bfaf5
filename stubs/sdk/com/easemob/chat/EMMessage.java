// Replacement of Easemob chat SDK 2.x for this app: a chat message, with its type, chat type, body and
// int/string attributes. EMChatManager.receiveMessage gives it its id and time.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    /**
     * This stub defines only four message types, while the Easemob SDK's EMMessage.Type also has
     * VIDEO, LOCATION and CMD.
     */
    public enum Type {TXT, IMAGE, VOICE, FILE}

    public enum ChatType {Chat, GroupChat}

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private MessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    String msgId;
    long msgTime;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMChatManager.getInstance().currentUser;
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public int getIntAttribute(String name) throws EaseMobException {
        return (Integer) attribute(name, Integer.class);
    }

    public String getStringAttribute(String name) throws EaseMobException {
        return (String) attribute(name, String.class);
    }

    private Object attribute(String name, Class<?> type) throws EaseMobException {
        Object value = attributes.get(name);
        if (!type.isInstance(value)) {
            throw new EaseMobException("no " + type.getSimpleName() + " attribute " + name);
        }
        return value;
    }
}
