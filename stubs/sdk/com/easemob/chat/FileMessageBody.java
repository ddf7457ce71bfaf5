// Replacement of Easemob chat SDK 2.x for this app: a file carried by a chat message, at a remote URL.
package com.easemob.chat;

import com.easemob.EMCallBack;

public abstract class FileMessageBody extends MessageBody {
    String remoteUrl;
    String localUrl;

    FileMessageBody(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    // the file is not downloaded here, so there is nothing to report
    public void setDownloadCallback(EMCallBack callback) {
    }
}
