/*
 * Fills a reused row for each chat conversation. If the conversation's name matches a known group,
 * the row shows the group name and a fixed group icon. Otherwise the name is looked up as a uid in
 * the local Contact table, and the raw name is shown when no contact matches. The row also shows
 * the unread count, hidden at zero, and a short text for the last message with its time.
 */
package com.cyvevio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：头像、名字、最后一条消息、时间、未读数
 */
public class ChatHistoryAdapter extends ArrayAdapter<EMConversation> {

    private LayoutInflater inflater;
    private int resource;

    public ChatHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
        super(context, resource, objects);
        this.resource = resource;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
        TextView message = (TextView) convertView.findViewById(R.id.message);
        TextView time = (TextView) convertView.findViewById(R.id.time);

        EMConversation conversation = getItem(position);
        String username = conversation.getUserName();
        EMGroup group = EMGroupManager.getInstance().getGroup(username);
        if (group != null) {
            name.setText(group.getGroupName());
            avatar.setImageResource(R.drawable.contact_peer);
        } else {
            // Takes the first Contact whose uid equals the conversation name, or null.
            Contact contact = new Select().from(Contact.class).where("uid = ?", username).executeSingle();
            name.setText(contact != null ? contact.realname : username);
            if (contact != null) {
                Tools.setImageRound(contact.headUrl, avatar);
            }
        }
        // The count text is set even when it is zero, then the view is hidden with GONE so it
        // takes no space.
        int count = conversation.getUnreadMsgCount();
        unread.setText(String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        EMMessage last = conversation.getLastMessage();
        if (last != null) {
            message.setText(getContent(last));
            // Shown as month-day and 24-hour time, with no year.
            time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
        }
        return convertView;
    }

    /**
     * Images and voice become bracketed labels. Every other type is read as a text body, and a
     * text that starts with the card marker shows a card label instead of its raw text.
     */
    private String getContent(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            default:
                String text = ((TextMessageBody) message.getBody()).getMessage();
                return text.startsWith("#*card*#:") ? "[名片]" : text;
        }
    }
}
