package com.cyvevio.doctor.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.GetWorkBenchDataResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ChatHistoryAdapter;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.ui.AddChatActivity;
import com.cyvevio.doctor.ui.AddFriendActivity_;
import com.cyvevio.doctor.ui.AddGroupActivity;
import com.cyvevio.doctor.ui.BarCodeActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.PatientRequestActivity_;
import com.cyvevio.doctor.ui.PeerRecommendPatientActivity_;
import com.cyvevio.doctor.ui.PeerRequestActivity_;
import com.cyvevio.doctor.views.base.BaseFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class CommnicationFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_add;
    private TextView tv_status;
    private LinearLayout ll_patient;
    private LinearLayout ll_group;
    private LinearLayout ll_peer;
    private ImageView iv_patient;
    private ImageView iv_group;
    private ImageView iv_peer;
    private MyPop myPop = null;

    private XListView lv_patients, lv_peer, lv_groups;

    private ChatHistoryAdapter patientAdapter = null;
    private ChatHistoryAdapter doctorAdapter = null;
    private ChatHistoryAdapter groupAdapter = null;

    private List<EMConversation> patientList = null;
    private List<EMConversation> doctorList = null;
    private List<EMConversation> groupList = null;
    // 配置状态菜单
    private MyPop statusPop = null;

    private int type = 1;
    private TextView tv_patient, tv_peer, tv_group;

    private LinearLayout ll_peer_request, ll_peer_recommend_patient, ll_patient_request;
    private View view = null;


    private ChatHistoryAdapter adapterPeer = null;
    private ChatHistoryAdapter adapterPatient = null;
    private ChatHistoryAdapter adapterGroup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.commnication, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            ll_patient = (LinearLayout) view.findViewById(R.id.ll_patient);
            ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
            ll_peer = (LinearLayout) view.findViewById(R.id.ll_peer);
            tv_status.setOnClickListener(this);
            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_group = (ImageView) view.findViewById(R.id.iv_group);
            iv_peer = (ImageView) view.findViewById(R.id.iv_peer);
            lv_patients = (XListView) view.findViewById(R.id.lv_patients);
            lv_patients.setPullRefreshEnable(false);
            lv_patients.setPullLoadEnable(false);
            lv_peer = (XListView) view.findViewById(R.id.lv_doctors);
            lv_peer.setPullRefreshEnable(false);
            lv_peer.setPullLoadEnable(false);
            lv_groups = (XListView) view.findViewById(R.id.lv_groupss);
            lv_groups.setPullRefreshEnable(false);
            lv_groups.setPullLoadEnable(false);
            ll_peer_request = (LinearLayout) view.findViewById(R.id.ll_peer_request);
            ll_peer_recommend_patient = (LinearLayout) view.findViewById(R.id.ll_peer_recommend_patient);
            ll_patient_request = (LinearLayout) view.findViewById(R.id.ll_patient_request);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            tv_peer = (TextView) view.findViewById(R.id.tv_peer);
            tv_group = (TextView) view.findViewById(R.id.tv_group);
            init();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化控件 绑定监听
     */
    void init() {
        Tools.print("init()");
        ll_peer_request.setOnClickListener(this);
        ll_peer_recommend_patient.setOnClickListener(this);
        ll_patient_request.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ll_patient.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        ll_peer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 新增按钮
            case R.id.iv_add:
                if (myPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.workstation_option, null);
                    LinearLayout addFriendLayout = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
                    LinearLayout sweepLayout = (LinearLayout) contentView.findViewById(R.id.ll_sweep);
                    LinearLayout groupChatLayout = (LinearLayout) contentView.findViewById(R.id.ll_group_chat);
                    LinearLayout userResponseLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_response);
                    addFriendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    sweepLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    groupChatLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    userResponseLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    LinearLayout ll_sessionn = (LinearLayout) contentView
                            .findViewById(R.id.ll_sessionn);
                    ll_sessionn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    myPop = new MyPop(contentView, getActivity(), iv_add);
                }
                myPop.show();
                break;
            case R.id.ll_patient:
                type = 1;
                clearTabStyle();
                ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_patients.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_peer:
                type = 2;
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_peer.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_patient_request:
                PatientRequestActivity_.intent(getActivity()).start();
                break;
            case R.id.tv_status:
                if (statusPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) contentView.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) contentView.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) contentView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("有空");
                            setStatusId(1);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_busy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("忙碌");
                            setStatusId(2);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_vacation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus("手术中");
                            setStatusId(3);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });

                    LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(),
                                    AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(contentView, getActivity(),
                            tv_status);

                }
                statusPop.show();
                break;
            case R.id.ll_peer_recommend_patient:
                PeerRecommendPatientActivity_.intent(getActivity()).start();

                break;
            case R.id.ll_peer_request:
                PeerRequestActivity_.intent(getActivity()).start();
                break;
            case R.id.ll_group:
                type = 3;
                clearTabStyle();
                ll_group.getChildAt(1).setVisibility(View.VISIBLE);
                ll_group.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                tv_group.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_groups.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void clearTabStyle() {
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_group.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_patient.setTextColor(Color.BLACK);
        tv_group.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
        lv_peer.setVisibility(View.GONE);
        lv_groups.setVisibility(View.GONE);
        lv_patients.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_status.setText(getStatus());
        refresh();
    }
    int patientCount = -1;
    int groupCount = -1;
    int peerCount = -1;
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // 获取医生对话缓存
            doctorList = loadConversationsWithRecentChat(2);
            adapterPeer = new ChatHistoryAdapter(getActivity(), R.layout.row_chat_history, doctorList);
            lv_peer.setAdapter(adapterPeer);
            lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // enter chat activity
                    EMConversation conversation = adapterPeer.getItem(position - 1);

                    String username = conversation.getUserName();
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", username);
                    bundle.putInt("userType", 2);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // 获取患者对话缓存
            patientList = loadConversationsWithRecentChat(1);
            adapterPatient = new ChatHistoryAdapter(getActivity(), R.layout.row_chat_history, patientList);
            lv_patients.setAdapter(adapterPatient);
            lv_patients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // enter chat activity
                    EMConversation conversation = adapterPatient.getItem(position - 1);

                    String username = conversation.getUserName();
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", username);
                    bundle.putInt("userType", 1);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // 获取群聊的对话缓存
            groupList = loadConversationsWithRecentChat(3);
            adapterGroup = new ChatHistoryAdapter(getActivity(), R.layout.row_chat_history, groupList);
            lv_groups.setAdapter(adapterGroup);
            lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // enter chat activity
                    EMConversation conversation = adapterGroup.getItem(position - 1);

                    String username = conversation.getUserName();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", username);
                    bundle.putInt("chatType", 2);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            setCount();
            return false;
        }
    });


    /**
     * 配置工作站状态
     */
    @SuppressWarnings("deprecation")
    private void workStatus() {
        String url = "https://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("workStatus", getStatusId());
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    GetWorkBenchDataResult result = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {

                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }


    /**
     * 获取聊天记录
     */
    private List<EMConversation> loadConversationsWithRecentChat(int type) {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> conversationList = new ArrayList<EMConversation>();
        List<Contact> resultList;
        List<Contact> groupContacts;
        if (type == 3) {
            groupContacts = new ArrayList<>();
            List<EMGroup> listGroup = EMGroupManager.getInstance().getAllGroups();
            for(EMGroup emGroup : listGroup) {
                Contact contact = new Contact();
                contact.uid = emGroup.getGroupId();
                groupContacts.add(contact);
            }
            resultList = groupContacts;
        } else {
            resultList = new Select().from(Contact.class).
                    where("userType = ? and userid = ?", type, getUid()).execute();
        }
        switch (type) {
            case 1:
                patientCount = 0;
                break;
            case 2:
                peerCount = 0;
                break;
            case 3:
                groupCount = 0;
                break;
        }
        Set<String> set = conversations.keySet();
        for (String to : set) {
            for (Contact contact : resultList) {
                String dbId = contact.uid;
                if (to.equals(dbId)) {
                    EMConversation conversation = conversations.get(to);
                    switch (type) {
                        case 1:
                            patientCount += conversation.getUnreadMsgCount();
                            break;
                        case 2:
                            peerCount += conversation.getUnreadMsgCount();
                            break;
                        case 3:
                            groupCount += conversation.getUnreadMsgCount();
                            break;
                    }

                    // 获取此会话的所有消息
                    if (conversation.getAllMessages().size() != 0) {
                        conversationList.add(conversation);
                        break;
                    }
                }
            }
        }
        // 按照最后一条消息的时间排序
        sortConversationByLastChatTime(conversationList);
        return conversationList;
    }

    /**
     * 按照最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    public void refresh() {
        handler.sendEmptyMessage(1);
    }

    private void setCount(){

        if (patientCount > 0){
            iv_patient.setVisibility(View.VISIBLE);
        } else {
            iv_patient.setVisibility(View.GONE);
        }
        if (groupCount > 0){
            iv_group.setVisibility(View.VISIBLE);
        } else {
            iv_group.setVisibility(View.GONE);
        }
        if (peerCount > 0){
            iv_peer.setVisibility(View.VISIBLE);
        } else {
            iv_peer.setVisibility(View.GONE);
        }
    }
}
