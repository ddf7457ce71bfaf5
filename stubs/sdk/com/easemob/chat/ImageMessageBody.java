// Replacement of Easemob chat SDK 2.x for this app: the picture of a chat message.
package com.easemob.chat;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(String remoteUrl) {
        super(remoteUrl);
    }
}
