// Replacement of Easemob chat SDK 2.x for this app: the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
