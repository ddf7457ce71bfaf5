// Replacement of Easemob chat SDK 2.x for this app: the chat settings the app sets and reads.
package com.easemob.chat;

public class EMChatOptions {
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private boolean showNotificationInBackground = true;
    private boolean useSpeaker = true;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public void setShowNotificationInBackgroud(boolean show) {
        showNotificationInBackground = show;
    }

    public boolean getUseSpeaker() {
        return useSpeaker;
    }
}
