/*
 * Shows the doctor's contact screen, with three tabs for peers, patients and chat groups, plus a
 * popup for work status and a popup of add actions. getData reads Contact rows for the current uid
 * from the local ActiveAndroid store and fills each `pinyi` from the real name. It sorts the rows,
 * puts fixed menu rows at the front and posts the list to handlerAdapter, which builds a
 * ListAdapter. Each ListAdapter constructor rebuilds the letter-to-position maps that the side
 * letter bars use to jump through the list. Pending counts kept in Global's WaitCount drive the
 * menu-row badges and the tab dots through setCount, refreshCount and the handler field. Changing
 * the work status sends it to the server.
 */
package com.cyvevio.doctor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.GetWorkBenchDataResult;
import cn.britenor.android.library.movingdoctor.result.WaitCountResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyLetterListView;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.GroupListViewAdapter;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.ui.AddChatActivity;
import com.cyvevio.doctor.ui.AddFriendActivity_;
import com.cyvevio.doctor.ui.AddGroupActivity;
import com.cyvevio.doctor.ui.BarCodeActivity_;
import com.cyvevio.doctor.ui.DoctorFilesActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.MyPatientActivity_;
import com.cyvevio.doctor.ui.NewPatientActivity_;
import com.cyvevio.doctor.ui.NewPeerActivity_;
import com.cyvevio.doctor.ui.PatientFilesActivity_;
import com.cyvevio.doctor.ui.VIPPatientListActivity_;
import com.cyvevio.doctor.utils.Global;
import com.cyvevio.doctor.views.base.BaseFragment;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pinyin4android.PinyinUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Fragment for the contacts page; it also handles clicks on the add icon, the status label and the
 * three tab headers through onClick.
 */
public class ContactFragments extends BaseFragment implements View.OnClickListener {
    private View view = null;
    private ImageView iv_add;
    private ImageView iv_peer;
    private ImageView iv_patient;
    private MyPop myPop = null;
    private MyPop statusPop = null;
    private TextView tv_status;
    private LinearLayout ll_patient;
    private LinearLayout ll_peer;
    private LinearLayout ll_group;
    private TextView tv_patient;
    private TextView tv_peer;
    private LinearLayout ll_peer_list;
    private ListView lv_peer;
    private ListView lv_patient;
    private BaseAdapter adapter;
    private BaseAdapter adapterPatient;
    private LinearLayout ll_patient_list;
    private TextView overlay;
    private MyLetterListView mlv_peer;
    private MyLetterListView mlv_patient;
    /**
     * Maps a section letter such as "A" or "#" to the first peer-list position that has it; each
     * peer ListAdapter replaces it with a new map.
     */
    private HashMap<String, Integer> alphaIndexer;
    private HashMap<String, Integer> alphaIndexerPatient;
    /**
     * Same length as the peer list; only the first position of each letter holds that letter, all
     * others stay null. The letter-bar listener reads it by the position found in alphaIndexer.
     */
    private String[] sections;
    private String[] sectionsPatient;
    /**
     * Runnable that hides the letter overlay; it is posted with a delay after each letter touch.
     */
    private OverlayThread overlayThread;
    private ListAdapter.TopViewHolder topViewHolder;

    /**
     * Holds the menu row at index 0 followed by the sorted peers, so a list click position indexes
     * straight into it.
     */
    private List<Contact> allPeer_lists;
    private List<Contact> allPatient_lists;

    public static final int REFRESH_LIST = 1;
    private ListView lv_groups;
    /**
     * Filled when handlerAdapter handles message 3; the group click listener reads it by position.
     */
    private List<EMGroup> allGroup_lists;

    private GroupListViewAdapter groupListViewAdapter = null;
    private TextView tv_group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
        setCount();
        tv_status.setText(BaseFragment.getStatus());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built only once and cached in the field, so later calls reuse the same
        // widgets and init runs a single time.
        if (view == null) {
            view = inflater.inflate(R.layout.contact, null);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            ll_patient = (LinearLayout) view.findViewById(R.id.ll_patient);
            ll_peer = (LinearLayout) view.findViewById(R.id.ll_peer);
            tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            tv_peer = (TextView) view.findViewById(R.id.tv_peer);
            ll_peer_list = (LinearLayout) view.findViewById(R.id.ll_peer_list);
            ll_patient_list = (LinearLayout) view.findViewById(R.id.ll_patient_list);

            lv_peer = (ListView) view.findViewById(R.id.lv_peer);
            mlv_peer = (MyLetterListView) view.findViewById(R.id.mlv_peer);

            lv_patient = (ListView) view.findViewById(R.id.lv_patient);
            mlv_patient = (MyLetterListView) view.findViewById(R.id.mlv_patient);
            lv_groups = (ListView) view.findViewById(R.id.lv_groups);
            ll_group = (LinearLayout) view.findViewById(R.id.ll_group);

            tv_group = (TextView) view.findViewById(R.id.tv_group);
            iv_patient = (ImageView) view.findViewById(R.id.iv_patient);
            iv_peer = (ImageView) view.findViewById(R.id.iv_peer);
            init();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，不然会发生如下异常
        //java.lang.IllegalStateException: The specified child already has a parent that must call removeView() on the child's parent first

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;

    }

    /**
     * Wires the listeners, creates the letter indexes and the floating overlay, and loads the
     * first data; it expects every widget field to be set already by onCreateView.
     */
    void init() {
        iv_add.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        ll_patient.setOnClickListener(this);
        ll_peer.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        // Each letter bar has its own listener because the peer and patient lists keep separate
        // index maps and section arrays.
        mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());
        alphaIndexer = new HashMap<String, Integer>();
        alphaIndexerPatient = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();
        initOverlay();
        // onResume also calls getData, so on the first show the lists are loaded twice; each load
        // replaces the lists and adapters.
        getData();
        lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position 0 is the "new peer" menu row that initMenu inserts. Any other position
                // is a real peer in allPeer_lists at that same index.
                switch (position) {
                    case 0:
                        NewPeerActivity_.intent(getActivity()).start();
                        break;
                    default:
                        Intent intent = new Intent(getActivity(), DoctorFilesActivity_.class);
                        // Only uid and userType are passed to the peer file screen.
                        bundle.putString("uid", allPeer_lists.get(position).uid);
                        bundle.putInt("userType", allPeer_lists.get(position).userType);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Intent intent;
                // initMenu inserts its three rows at index 0 in reverse order, so the final order
                // is doctor-recommended at 0, self-recommended at 1 and the VIP row at 2.
                switch (position) {
                    // The two new-patient screens differ only in the activity opened and the
                    // "flag" extra: false here, true for position 1.
                    case 0:
                        bundle.putBoolean("flag", false);
                        intent = MyPatientActivity_.intent(getActivity()).get().putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        bundle.putBoolean("flag", true);
                        intent = NewPatientActivity_.intent(getActivity()).get().putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    case 2:
                        VIPPatientListActivity_.intent(getActivity()).start();
                        break;
                    // Positions 3 and up are real patients; they are opened for a result with
                    // request code 1, the same code the menu rows use.
                    default:
                        intent = new Intent(getActivity(), PatientFilesActivity_.class);
                        bundle.putString("uid", allPatient_lists.get(position).uid);
                        bundle.putInt("userType", allPatient_lists.get(position).userType);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });

    }

    /**
     * Loads peers, then patients, then groups. All three finish by posting a message to
     * handlerAdapter, so the adapters are set on a later pass of the message loop.
     */
    public void getData() {
        getPeerData();
        getPatientData();
        refreshGroup();
    }

    private void getPatientData() {
        // userType 1 selects patients (peers use 2), and userid limits the rows to the current
        // account's contacts.
        allPatient_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 1, getUid()).execute();


        for (Contact contact : allPatient_lists) {
            // The empty-string prefix turns a null realname into the text "null" before
            // conversion, so the converter never receives null.
            contact.pinyi = PinyinUtil.toPinyin(getActivity(), "" + contact.realname);
        }
        Collections.sort(allPatient_lists, new Comparator() {

            public int compare(Object arg0, Object arg1) {
                int result = 0;
                Contact contact0 = (Contact) arg0;
                Contact contact1 = (Contact) arg1;
                // Only the first character of each `pinyi` is compared, so "zhang" against "li"
                // gives 'z' - 'l' = 14 and zhang sorts after li. Names with the same first
                // character keep their stored order, since Collections.sort is stable.
                if (contact0.pinyi.length() > 0 && contact1.pinyi.length() > 0) {

                    char char0 = contact0.pinyi.substring(0, 1).charAt(0);

                    char char1 = contact1.pinyi.trim().substring(0, 1).charAt(0);

                    // A negative result places contact0 first and a positive result places
                    // contact1 first.
                    result = char0 - char1;
                } else {
                    // 名字为空的排在最前
                    result = contact0.pinyi.length() - contact1.pinyi.length();
                }

                return result;
            }
        });
        // Menu rows are added after sorting so they always stay at the top, whatever their names
        // would sort as.
        initMenu(allPatient_lists, 1);
        setAdapterPatient(allPatient_lists);
    }


    private void getPeerData() {
        // Same query as for patients, but userType 2 selects peers.
        allPeer_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, getUid()).execute();
        for (Contact contact : allPeer_lists) {
            contact.pinyi = PinyinUtil.toPinyin(getActivity(), "" + contact.realname);
        }
        // Same first-character order as the patient list, with empty `pinyi` first.
        Collections.sort(allPeer_lists, new Comparator() {

            public int compare(Object arg0, Object arg1) {
                int result = 0;
                Contact contact0 = (Contact) arg0;
                Contact contact1 = (Contact) arg1;
                if (contact0.pinyi.length() > 0 && contact1.pinyi.length() > 0) {

                    char char0 = contact0.pinyi.substring(0, 1).charAt(0);

                    char char1 = contact1.pinyi.trim().substring(0, 1).charAt(0);

                    result = char0 - char1;
                } else {
                    // 名字为空的排在最前
                    result = contact0.pinyi.length() - contact1.pinyi.length();
                }

                return result;
            }
        });
        // Type 2 adds the single peer menu row; any type other than 1 takes that branch.
        initMenu(allPeer_lists, 2);
        setAdapter(allPeer_lists);
    }

    private void refreshGroup() {
        // Message 3 makes handlerAdapter reload the groups from EMGroupManager and set a new group
        // adapter.
        Message msg = new Message();
        msg.what = 3;
        handlerAdapter.sendMessage(msg);
    }

    /**
     * Prepends menu rows marked by isChoose = true. ListAdapter.getView draws those rows with
     * ll_menu and a picture resource, not as contacts. Their empty `pinyi` maps to "#" in
     * getAlpha, so they open the "#" section at position 0.
     */
    private void initMenu(List<Contact> list, int type) {
        if (type == 1) {
            Contact contact2 = new Contact();
            contact2.pinyi = "";
            contact2.isChoose = true;
            contact2.realname = "患者会员";
            contact2.picResId = R.drawable.vip_parient;
            // Each add goes to index 0, pushing earlier rows down; the last row inserted ends up
            // first.
            list.add(0, contact2);

            Contact contact1 = new Contact();
            contact1.pinyi = "";
            contact1.isChoose = true;
            contact1.realname = "新的患者(自我推荐)";
            contact1.picResId = R.drawable.contact_patient_02;
            list.add(0, contact1);

            Contact contact = new Contact();
            contact.pinyi = "";
            contact.isChoose = true;
            contact.realname = "新的患者(医生推荐)";
            contact.picResId = R.drawable.contact_patient_01;
            // This row's realname must match the string in getView exactly, or its badge count is
            // not drawn.
            list.add(0, contact);
        } else {
            Contact contact = new Contact();
            contact.pinyi = "";
            contact.isChoose = true;
            contact.realname = "新的同行";
            contact.picResId = R.drawable.contact_peer;
            // The peer menu row's realname is matched in getView to show doctorCount.
            list.add(0, contact);
        }
    }


    private boolean overFlag = false;

    /**
     * Adds a TextView straight to the window so the big section letter floats above the list. It
     * starts invisible and is shown only by the letter-bar listeners.
     */
    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.group_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Not focusable and not touchable, so touches and key input pass through the overlay to
        // the list below it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // This view stays attached to the window until onDestroy removes it.
        windowManager.addView(overlay, lp);
        overFlag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // A null parent means the overlay was never added or is already removed; removing it again
        // would throw.
        if (overlay.getParent() != null) {
            windowManager.removeView(overlay);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab case resets all three tabs through clearTabStyle, then highlights one tab,
            // shows its list and hides the other two.
            case R.id.ll_patient:
                clearTabStyle();
                // Child 1 of each tab layout serves as the tab's selection indicator;
                // clearTabStyle makes it invisible for all tabs.
                ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
                ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_patient_list.setVisibility(View.VISIBLE);
                ll_peer_list.setVisibility(View.GONE);
                lv_groups.setVisibility(View.GONE);
                break;
            case R.id.ll_peer:
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_group.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_peer_list.setVisibility(View.VISIBLE);
                ll_patient_list.setVisibility(View.GONE);
                lv_groups.setVisibility(View.GONE);
                break;
            case R.id.tv_status:
                // The status popup is built on first use and then reused; its listeners refer to
                // statusPop, which is set by the time any of them can run.
                if (statusPop == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.status_option, null);
                    LinearLayout ll_free = (LinearLayout) view.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) view.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) view
                            .findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment.setStatus("有空");
                            // The status text and status id are set as pairs: 1, 2 and 3 for the
                            // three options. workStatus reads the id, so it must be set before the
                            // request is sent.
                            setStatusId(1);
                            tv_status.setText(BaseFragment.getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_busy.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment.setStatus("忙碌");
                            setStatusId(2);
                            tv_status.setText(BaseFragment.getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    ll_vacation.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragment.setStatus("手术中");
                            setStatusId(3);
                            tv_status.setText(BaseFragment.getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                    // The popup's ll_main entry opens AddChatActivity, the same screen as the
                    // session entry of the add popup.
                    ll_main.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            statusPop.dismiss();
                        }
                    });
                    statusPop = new MyPop(view, getActivity(), tv_status);
                }
                statusPop.show();
                break;
            case R.id.iv_add:
                // The add popup is also built once, and each entry dismisses it after starting its
                // screen.
                if (myPop == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.workstation_option, null);
                    LinearLayout llAddFriend = (LinearLayout) view
                            .findViewById(R.id.ll_add_friend);
                    LinearLayout llSweep = (LinearLayout) view.findViewById(R.id.ll_sweep);
                    LinearLayout llGroupChat = (LinearLayout) view
                            .findViewById(R.id.ll_group_chat);
                    LinearLayout llUserResponse = (LinearLayout) view
                            .findViewById(R.id.ll_user_response);
                    LinearLayout ll_sessionn = (LinearLayout) view
                            .findViewById(R.id.ll_sessionn);
                    llAddFriend.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    llSweep.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });
                    llGroupChat.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    llUserResponse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            // Sends isFlag = true to the help and feedback screen.
                            bundle.putBoolean("isFlag", true);
                            Intent intent = HelpAndFeedbackActivity_.intent(
                                    getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    ll_sessionn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });
                    // iv_add is passed as the view the popup is shown against.
                    myPop = new MyPop(view, getActivity(), iv_add);
                }
                myPop.show();
                break;
            case R.id.ll_group:
                clearTabStyle();
                // Shows the group list instead of the peer and patient containers; the group tab
                // has no letter bar.
                ll_group.getChildAt(1).setVisibility(View.VISIBLE);
                ll_group.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                ll_peer.setBackgroundColor(getResources().getColor(R.color.white));

                tv_group.setTextColor(getResources().getColor(R.color.theme_title_bg));
                lv_groups.setVisibility(View.VISIBLE);
                ll_peer_list.setVisibility(View.GONE);
                ll_patient_list.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets every tab's indicator back to invisible and its text back to black, so only the tab
     * picked next shows as active.
     */
    private void clearTabStyle() {
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_group.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_patient.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
        tv_group.setTextColor(Color.BLACK);
    }

    /**
     * Hands the list to handlerAdapter as message 1 instead of setting the adapter at once. The
     * peer ListAdapter is built when the message is handled, and that also rebuilds alphaIndexer
     * and sections.
     */
    private void setAdapter(List<Contact> list) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = list;
        handlerAdapter.sendMessage(msg);
    }

    private void setAdapterPatient(List<Contact> list) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = list;
        handlerAdapter.sendMessage(msg);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * fragment. Message 1 sets the peer adapter, 2 the patient adapter and 3 the group adapter;
     * other values are ignored.
     */
    private Handler handlerAdapter = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<Contact> list = (List<Contact>) msg.obj;
                    // flag true makes the new adapter write the peer index fields; the patient
                    // case passes false.
                    adapter = new ListAdapter(getActivity(), list, true);
                    lv_peer.setAdapter(adapter);
                    break;
                case 2:
                    List<Contact> listPatient = (List<Contact>) msg.obj;
                    adapterPatient = new ListAdapter(getActivity(), listPatient, false);
                    lv_patient.setAdapter(adapterPatient);
                    break;
                case 3:
                    // Group data comes from EMGroupManager, not from the local Contact store, and
                    // it is reloaded each time message 3 arrives.
                    allGroup_lists = EMGroupManager.getInstance().getAllGroups();
                    groupListViewAdapter = new GroupListViewAdapter(getActivity(),
                            R.layout.contact_list_item, allGroup_lists);
                    lv_groups.setAdapter(groupListViewAdapter);
                    lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes allGroup_lists directly because the group
                            // adapter has no menu rows.
                            EMGroup emGroup = allGroup_lists.get(position);
                            Bundle bundle = new Bundle();
                            bundle.putString("groupId", emGroup.getGroupId());
                            // 2 = group chat
                            bundle.putInt("chatType", 2);
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Runs on the handler's thread through postDelayed, not as a thread of its own; it only hides
     * the overlay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter shared by the peer and patient lists; the boolean constructor argument decides which
     * outer index fields it fills.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Contact> list;

        final int VIEW_TYPE = 3;

        public ListAdapter(Context context, List<Contact> list, boolean flag) {
            inflater = LayoutInflater.from(context);
            this.list = list;

            // The maps and arrays are replaced, not cleared, so the letter listeners always read
            // the indexes of the newest adapter of each kind.
            if (flag) {
                alphaIndexer = new HashMap<String, Integer>();
                sections = new String[list.size()];
            } else {
                alphaIndexerPatient = new HashMap<String, Integer>();
                sectionsPatient = new String[list.size()];
            }

            // Records the first position of each new section letter. For example, `pinyi` values
            // "", "", "", "an", "bo", "bai" map to #, #, #, A, B, B, which gives # at 0, A at 3
            // and B at 4, with sections[0] "#", sections[3] "A" and sections[4] "B".
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母

                String currentStr = getAlpha(list.get(i).pinyi);
                // 上一个汉语拼音首字母，如果不存在为" "
                String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).pinyi)
                        : " ";
                // Position 0 is compared with " ", which getAlpha never returns, so the first row
                // always starts a section.
                if (!previousStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).pinyi);
                    if (flag) {
                        alphaIndexer.put(name, i);
                        sections[i] = name;
                    } else {
                        alphaIndexerPatient.put(name, i);
                        sectionsPatient[i] = name;
                    }
                }
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Menu rows and contact rows share one layout; each call shows one section and hides
            // the other, because a recycled view can carry either state.
            final Contact contact = list.get(position);
            ViewHolder holder = null;
            // The ViewHolder is stored as the tag so a recycled row skips the findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // isChoose marks the menu rows added by initMenu; those rows never show a letter
            // header.
            if (contact.isChoose) {
                holder.ll_name.setVisibility(View.GONE);
                holder.ll_menu.setVisibility(View.VISIBLE);
                holder.alpha.setVisibility(View.GONE);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), contact.picResId);
                // With no WaitCount stored yet, menu icons are shown without a count.
                WaitCount waitCount = Global.getWaitCount();
                if (waitCount != null) {
                    String realname = contact.realname;
                    // The badge is chosen by the exact realname: recommendCount for
                    // doctor-recommended, selfCount for self-recommended and doctorCount for new
                    // peers. The VIP row matches none of these and gets no count.
                    if (realname.equals("新的患者(医生推荐)")) {
                        if (waitCount.recommendCount > 0)
                            bitmap = Tools.addCount(bitmap, waitCount.recommendCount);
                        else
                            waitCount.recommendCount = 0;
                    } else if (realname.equals("新的患者(自我推荐)")) {
                        if (waitCount.selfCount > 0)
                            bitmap = Tools.addCount(bitmap, waitCount.selfCount);
                        else
                            waitCount.selfCount = 0;
                    } else if (realname.equals("新的同行")) {
                        if (waitCount.doctorCount > 0)
                            bitmap = Tools.addCount(bitmap, waitCount.doctorCount);
                        else
                            waitCount.doctorCount = 0;
                    }
                }
                ((ImageView) holder.ll_menu.getChildAt(0)).setImageBitmap(bitmap);
                ((TextView) holder.ll_menu.getChildAt(1)).setText(contact.realname);
            } else {
                // Contact rows hide the menu section and show the name, photo and an optional
                // letter header.
                holder.ll_menu.setVisibility(View.GONE);
                holder.ll_name.setVisibility(View.VISIBLE);
                holder.name.setText(list.get(position).realname);
                holder.name.setTextColor(Color.BLACK);
                try {
                    // An image failure is only printed, so a row still shows its name when the
                    // head image can't be set.
                    Tools.setImageRound(list.get(position).headUrl, holder.iv_logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 当前拼音首字母
                String currentStr = getAlpha(list.get(position).pinyi);
                // 前一个拼音首字母
                String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi)
                        : " ";
                // A header appears only above the first row of each letter, matching the positions
                // recorded by the constructor.
                if (!previousStr.equals(currentStr)) {
                    holder.alpha.setVisibility(View.VISIBLE);
                    holder.alpha.setText(currentStr);
                } else
                    holder.alpha.setVisibility(View.GONE);

            }
            return convertView;
        }

        /**
         * Caches the row's child views.
         */
        private class ViewHolder {
            TextView alpha;
            TextView name;
            LinearLayout ll_menu;
            ImageView iv_logo;
            LinearLayout ll_name;
        }

        private class TopViewHolder {
            TextView alpha;
            TextView name;
        }

        private class ShViewHolder {
            EditText editText;
        }

    }

    /**
     * Jumps the peer list to the first row of the touched letter and shows that letter in the
     * overlay.
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no contacts are absent from the map, so touching them does nothing.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                lv_peer.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the overlay visible
                // while the finger slides across letters; it hides 1500 ms after the last touch.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    /**
     * Patient twin of the peer listener, using the patient map, sections and list.
     */
    private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (alphaIndexerPatient.get(s) != null) {
                int position = alphaIndexerPatient.get(s);
                lv_patient.setSelection(position);
                overlay.setText(sectionsPatient[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    /**
     * Turns a `pinyi` string into a section key: "-" gives "&", a blank string gives "#", a
     * leading ASCII letter gives that letter in upper case, and anything else gives "#". For
     * example " zhang" trims to 'z' and gives "Z", while "3d" gives "#".
     */
    private String getAlpha(String str) {
        String alpha = "#";
        // equals is called on str before the null check below, so str must not be null here.
        if (str.equals("-")) {
            alpha = "&";
            return alpha;
        }

        if (str == null) {
            return alpha;
        }

        if (str.trim().length() == 0) {
            return alpha;
        }

        char c = str.trim().substring(0, 1).charAt(0);

        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // The regex tests a single character, so only A–Z and a–z pass; digits and other scripts
        // fall through to "#".
        if (pattern.matcher(c + "").matches()) {
            alpha = (c + "").toUpperCase();
        }
        return alpha;
    }

    /**
     * Fetches the pending-confirmation counts with the login token. On success it stores them in
     * Global and updates the main activity's badge for index 3.
     */
    private void getWaitCount() {
        final String url = "https://203.0.113.10:7959/api/relationship/getWaitToConfirmCount";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    WaitCountResult getWorkBenchDataResult = Tools.getGson().fromJson(json, WaitCountResult.class);
                    // Code 0 means success; code 40001 leads to showExit, and any other code
                    // changes nothing.
                    if (getWorkBenchDataResult.getCode() == 0) {
                        if (getWorkBenchDataResult.getData() != null) {
                            WaitCount waitCount = getWorkBenchDataResult.getData();
                            // Storing the counts globally is what lets getView, setCount and
                            // handler read them later.
                            Global.setWaitCount(waitCount);
                            ((MainActivity) getActivity()).changeStatus(3, waitCount.getCount());
                        }
                    } else if (getWorkBenchDataResult.getCode() == 40001) {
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
                // Redraws both lists so the menu-row badges pick up the new counts. Both adapters
                // must already be set by handlerAdapter before this runs.
                adapter.notifyDataSetChanged();
                adapterPatient.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the status id chosen in the status popup to the server with the login token.
     */
    private void workStatus() {
        final String url = "https://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        // The id comes from BaseFragment, so it must have been set through setStatusId before this
        // call.
        requestParams.put("workStatus", BaseFragment.getStatusId());
        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Tools.print(json);
                try {
                    GetWorkBenchDataResult getWorkBenchDataResult = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);
                    // Code 0 needs no further action here; code 40001 leads to showExit.
                    if (getWorkBenchDataResult.getCode() == 0) {
                        if (getWorkBenchDataResult.getData() != null) {

                        }
                    } else if (getWorkBenchDataResult.getCode() == 40001) {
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
 * Only sends the refresh when the fragment is attached, so handler never touches views or the
 * activity of a detached fragment.
 */
public void refreshCount() {
    if (isAdded()) {
        // The message value is not read; any message reloads the lists.
        handler.sendEmptyMessage(1);
    }
}

    /**
     * Reloads both contact lists and the tab dots, but only once a WaitCount exists; before then
     * refreshCount has no effect. postDelayed runnables such as overlayThread bypass this
     * callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Rebuilding the lists creates new adapters, so the menu badges are drawn with the
            // current counts.
            WaitCount waitCount = Global.getWaitCount();
            if (waitCount != null) {
                getPeerData();
                getPatientData();
                setCount();
            }
            return false;
        }
    });

    /**
     * Shows the peer tab dot when doctorCount is above zero, and the patient tab dot when either
     * patient count is.
     */
    private void setCount() {
        WaitCount waitCount = Global.getWaitCount();
        if (waitCount != null) {
            if (waitCount.doctorCount > 0) {
                iv_peer.setVisibility(View.VISIBLE);
            } else {
                iv_peer.setVisibility(View.GONE);
            }
            // For example, recommendCount 0 with selfCount 2 still shows the patient dot.
            if (waitCount.recommendCount > 0 || waitCount.selfCount > 0) {
                iv_patient.setVisibility(View.VISIBLE);
            } else {
                iv_patient.setVisibility(View.GONE);
            }
        }
        // The activity check skips the badge update when the fragment is detached; the cast
        // expects the host to be MainActivity.
        if (waitCount != null && this.getActivity() != null) {
            ((MainActivity) getActivity()).changeStatus(3, waitCount.getCount());
        }
    }
}
