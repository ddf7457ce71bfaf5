/*
 * Shows one chat conversation, either one-to-one or group, and sends text, picture and
 * business-card messages through EMChatManager. onCreate reads the target id and chat kind from
 * the launching intent. While the screen is resumed, a broadcast receiver calls refresh on each
 * new message, which reloads the conversation into MessageAdapter and marks it read. Every
 * outgoing path ends in send, which stamps the sender's avatar, name and user type from
 * SharedPreferences and then refreshes. Pictures are first uploaded over HTTP in an AsyncTask and
 * sent as image messages carrying the returned URL.
 */
package com.cyvevio.doctor.easemob.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.eventbus.entity.Chat;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UploadFileResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.CaseHistoryActivity_;
import com.cyvevio.doctor.ui.ChooseBusinessCardActivity_;
import com.cyvevio.doctor.ui.ChooseGroupMemberActivity;
import com.cyvevio.doctor.ui.QuickReplyActivity_;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.utils.Settings;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 聊天界面：与患者、同行单聊，或群聊
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which launched screen returned.
     */
    private static final int REQUEST_QUICK_REPLY = 1;
    private static final int REQUEST_BUSINESS_CARD = 2;
    private static final int REQUEST_PICTURE = 3;
    private static final int REQUEST_CAMERA = 4;
    private static final int REQUEST_MEMBERS = 5;
    /**
     * Marks a text message whose remainder is a business card in JSON; getView shows such messages
     * as a card label.
     */
    private static final String CARD = "#*card*#:";

    private String toChatId;
    /**
     * The peer's user type: 1 shows the medical-records button, and 0 means not given, in which
     * case it is filled from the local Contact.
     */
    private int userType;
    private boolean isGroup;
    private EMConversation conversation;
    private List<EMMessage> messages;
    private SharedPreferences preferences;
    /**
     * The photo path chosen before launching the camera and read back when REQUEST_CAMERA returns.
     */
    private String cameraFile;

    private ListView list;
    private EditText et_sendmessage;
    private View ll_btn_container;
    private MessageAdapter adapter = new MessageAdapter();

    /**
     * Registered only between onResume and onPause. Messages that arrive while paused are picked
     * up by the refresh in onResume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        preferences = getSharedPreferences(Settings.preferencesName, Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. chatType 2 selects a group chat; any other
        // value, including the default 1, selects a one-to-one chat with userId.
        isGroup = extras.getInt("chatType", 1) == 2;
        toChatId = isGroup ? extras.getString("groupId") : extras.getString("userId");
        userType = extras.getInt("userType", 0);
        conversation = EMChatManager.getInstance().getConversation(toChatId);

        TextView name = (TextView) findViewById(R.id.name);
        if (isGroup) {
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatId);
            // Falls back to the raw id when the group is not known locally.
            name.setText(group != null ? group.getGroupName() : toChatId);
        } else {
            // Looks up the contact by uid in the local database; when none is found, the title
            // shows the id.
            Contact contact = new Select().from(Contact.class).where("uid = ?", toChatId).executeSingle();
            name.setText(contact != null ? contact.realname : toChatId);
            if (userType == 0 && contact != null) {
                userType = contact.userType;
            }
        }
        findViewById(R.id.container_to_group).setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // userType is read only after the contact fallback above, so a stored type can still
        // enable the medical-records button.
        findViewById(R.id.tv_medical_records).setVisibility(userType == 1 ? View.VISIBLE : View.GONE);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        ll_btn_container = findViewById(R.id.ll_btn_container);
        // Every listed view routes its clicks to onClick.
        for (int id : new int[]{R.id.tv_back, R.id.tv_medical_records, R.id.btn_send, R.id.btn_more,
                R.id.iv_pic, R.id.iv_takephoto, R.id.iv_quick_reply, R.id.iv_business_card, R.id.container_to_group}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        refresh();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * 显示会话中的消息，并标记为已读
     */
    private void refresh() {
        // Clears the unread count before reloading, so each refresh marks the whole conversation
        // read.
        conversation.resetUnreadMsgCount();
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is last in the list.
        list.setSelection(messages.size() - 1);
        // Posts a Chat event on the default EventBus for any subscribers.
        EventBus.getDefault().post(new Chat());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_medical_records:
                CaseHistoryActivity_.intent(this).uid(toChatId).start();
                break;
            case R.id.btn_send:
                // Trimmed empty input sends nothing and leaves the box unchanged.
                String text = et_sendmessage.getText().toString().trim();
                if (text.length() > 0) {
                    sendText(text);
                    et_sendmessage.setText("");
                }
                break;
            case R.id.btn_more:
                ll_btn_container.setVisibility(ll_btn_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.iv_pic:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
                break;
            case R.id.iv_takephoto:
                // Names the photo after the current time in milliseconds and creates the folder
                // first, because the camera writes straight to EXTRA_OUTPUT.
                cameraFile = Global.photoPath + System.currentTimeMillis() + ".jpg";
                new File(Global.photoPath).mkdirs();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFile))), REQUEST_CAMERA);
                break;
            case R.id.iv_quick_reply:
                QuickReplyActivity_.intent(this).startForResult(REQUEST_QUICK_REPLY);
                break;
            case R.id.iv_business_card:
                ChooseBusinessCardActivity_.intent(this).startForResult(REQUEST_BUSINESS_CARD);
                break;
            case R.id.container_to_group:
                startActivityForResult(new Intent(this, ChooseGroupMemberActivity.class).putExtra("groupId", toChatId), REQUEST_MEMBERS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped, so data is only read after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_QUICK_REPLY:
                // A quick reply only fills the input box; the user still taps send.
                et_sendmessage.setText(data.getStringExtra("content"));
                break;
            case REQUEST_BUSINESS_CARD:
                // Sends uid, realname and headUrl as JSON after the CARD prefix, as an ordinary
                // text message.
                Map<String, String> card = new HashMap<String, String>();
                card.put("uid", data.getStringExtra("uid"));
                card.put("realname", data.getStringExtra("realname"));
                card.put("headUrl", data.getStringExtra("headUrl"));
                sendText(CARD + Tools.getGson().toJson(card));
                break;
            case REQUEST_PICTURE:
                Uri uri = data.getData();
                String path = uri.getPath();
                // Resolves the picked content URI to a file path through the DATA column. It falls
                // back to the URI's own path when there is no cursor or no row.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
                sendPicture(path);
                break;
            case REQUEST_CAMERA:
                sendPicture(cameraFile);
                break;
            case REQUEST_MEMBERS:
                String[] members = data.getStringArrayExtra("newmembers");
                try {
                    // Adds the picked member ids to this group; a failure shows a retry message
                    // instead of the count.
                    EMGroupManager.getInstance().addUsersToGroup(toChatId, members);
                    showMessage("已添加" + members.length + "位群成员");
                } catch (EaseMobException e) {
                    showMessage("添加群成员失败，请重试！");
                }
                break;
        }
    }

    private void sendText(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        send(message);
    }

    /**
     * 先把图片上传到服务器，再发送图片消息
     */
    private void sendPicture(final String path) {
        // The upload runs in doInBackground; onPostExecute runs on the UI thread, where the
        // message is sent and the list refreshed.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String json = new HttpUtil().uploadFiles("https://203.0.113.1:7959/api/image/uploadImage",
                            new File[]{new File(path)}, preferences.getString("token", ""));
                    UploadFileResult result = Tools.getGson().fromJson(json, UploadFileResult.class);
                    // Any exception or a nonzero code yields null. onPostExecute reports that with
                    // a toast and sends nothing.
                    return result.getCode() == 0 ? result.getData().getPicUrl() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String picUrl) {
                if (picUrl == null) {
                    Toast.makeText(ChatActivity.this, "图片发送失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                // The image message carries the uploaded URL, not the local file.
                message.addBody(new ImageMessageBody(picUrl));
                send(message);
            }
        }.execute();
    }

    private void send(EMMessage message) {
        // Addresses every outgoing message; group messages also need the GroupChat type.
        message.setTo(toChatId);
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Attaches the sender's avatar, name and userType 2; getView reads headUrl back from
        // received messages.
        message.setAttribute("headUrl", preferences.getString("headUrl", ""));
        message.setAttribute("realName", preferences.getString("realname", ""));
        message.setAttribute("userType", 2);
        EMChatManager.getInstance().sendMessage(message);
        // Refreshes so the new message appears at once.
        refresh();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // messages is null before the first refresh, which gives zero rows.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four layouts: sent text, sent picture, received text and received picture.
            return 4;
        }

        private boolean isSent(EMMessage message) {
            // A message with a null sender counts as received.
            return message.getFrom() != null && message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            // A received image gives 2 + 1 = 3, which matches index 3 of the layouts array in
            // getView. Voice and file messages fall into the text types.
            return (isSent(message) ? 0 : 2) + (message.getType() == EMMessage.Type.IMAGE ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            int type = getItemViewType(position);
            // ListView only recycles views of the same type, so inflating only when convertView is
            // null still yields the right layout.
            if (convertView == null) {
                int[] layouts = {R.layout.row_sent_message, R.layout.row_sent_picture, R.layout.row_received_message, R.layout.row_received_picture};
                convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[type], parent, false);
            }
            ((TextView) convertView.findViewById(R.id.timestamp)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getMsgTime())));
            // Own messages use the avatar from preferences. Received ones use the sender's headUrl
            // attribute, or an empty string when it is missing.
            String headUrl = preferences.getString("headUrl", "");
            if (type >= 2) {
                try {
                    headUrl = message.getStringAttribute("headUrl");
                } catch (EaseMobException e) {
                    headUrl = "";
                }
            }
            Tools.setImageRound(headUrl, (ImageView) convertView.findViewById(R.id.iv_userhead));
            if (message.getType() == EMMessage.Type.IMAGE) {
                // Image rows load the remote URL from the message's file body.
                Tools.setImage(((FileMessageBody) message.getBody()).getRemoteUrl(), (ImageView) convertView.findViewById(R.id.iv_sendPicture));
            } else if (message.getType() != EMMessage.Type.TXT) {
                ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getType() == EMMessage.Type.VOICE ? "[语音]" : "[文件]");
            } else {
                // Text starting with CARD is parsed as JSON and shown by the card's realname.
                String text = ((TextMessageBody) message.getBody()).getMessage();
                if (text.startsWith(CARD)) {
                    Map<?, ?> card = Tools.getGson().fromJson(text.substring(CARD.length()), Map.class);
                    text = "[名片] " + card.get("realname");
                }
                ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
            }
            return convertView;
        }
    }
}
