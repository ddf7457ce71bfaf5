// Replacement of Easemob chat SDK 2.x for this app: the voice recording of a chat message.
package com.easemob.chat;

public class VoiceMessageBody extends FileMessageBody {
    public VoiceMessageBody(String remoteUrl) {
        super(remoteUrl);
    }
}
