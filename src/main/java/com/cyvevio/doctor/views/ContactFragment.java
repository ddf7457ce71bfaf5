/*
 * Shows the doctor's contacts as two swipeable pages, patients and peers. Each page is filled from
 * a local ActiveAndroid table of Contact rows, or from a POST to the server when that table has no
 * matching rows or the user pulls to refresh; a successful response replaces the cached rows for
 * the current user. Loading is chained: getPeerData always ends by calling getPatientData with the
 * same flag, either right after reading the cache or in the request's onFinish, so every peer load
 * is followed by a patient load. Both lists share the page and pagesize fields and the Contact
 * table, where userType 2 rows feed the peer list and userType 1 rows feed the patient list. Two
 * pop-up menus, one on the status label and one on the add icon, are built on first tap; they open
 * other screens or send the chosen work status to the server.
 */
package com.cyvevio.doctor.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.GetWorkBenchDataResult;
import cn.britenor.android.library.movingdoctor.result.RequestsResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;
import cn.britenor.android.library.movingdoctor.widget.ViewPagerIndicatorView;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.PatientListViewAdapter;
import com.cyvevio.doctor.adapter.PeerListViewAdapter;
import com.cyvevio.doctor.ui.AddChatActivity;
import com.cyvevio.doctor.ui.AddFriendActivity_;
import com.cyvevio.doctor.ui.AddGroupActivity;
import com.cyvevio.doctor.ui.BarCodeActivity_;
import com.cyvevio.doctor.ui.DoctorFilesActivity_;
import com.cyvevio.doctor.ui.HelpAndFeedbackActivity_;
import com.cyvevio.doctor.ui.MyPatientActivity_;
import com.cyvevio.doctor.ui.NewPatientActivity_;
import com.cyvevio.doctor.ui.NewPeerActivity_;
import com.cyvevio.doctor.ui.PatientFilesActivity_;
import com.cyvevio.doctor.views.base.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 联系人  Fragment
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener  {
    /**
     * Tab strip that holds the patient and peer pages built in init.
     */
    private ViewPagerIndicatorView indicate_view;
    private ImageView iv_add;       //添加
    private LinearLayout ll_new_patient;    //新患者
    private LinearLayout ll_new_patient2;    //新患者
    private LinearLayout ll_new_peer;    //新同行
    private LinearLayout ll_vip_patient;    //VIP患者
    private LinearLayout ll_star_patient;   //加星患者

    /**
     * Tab pages for indicate_view; each map holds a "name" title and a "view" page. It is filled
     * once in init, so a non-empty list means the pages are already built.
     */
    private List<Map<String, Object>> viewList = null;
    private XListView lv_peer = null;       //同行列表
    private XListView lv_patient = null;    //患者列表
    /**
     * Server rows from the latest successful peer request; cleared before each refill and then
     * copied into Contact rows.
     */
    private List<Request> listPeer = new ArrayList<>();
    private PeerListViewAdapter adapterPeer = null;
    private PatientListViewAdapter adapterPatient = null;
    /**
     * Cached peer rows (userType 2) given to adapterPeer; peer item clicks index into this list.
     */
    private List<Contact> listDBPeer = null;
    /**
     * Cached patient rows (userType 1). adapterPatient is built on this list object, so
     * getPatientData changes it in place and notifies the adapter instead of replacing it.
     */
    private List<Contact> listDBPatient = null;

    /**
     * Root view kept across onCreateView calls, so the layout, pages and listeners are built only
     * once per fragment instance.
     */
    private View view = null;
    /**
     * Page number sent with every friends request; the code here only ever sets it to 1, on
     * pull-to-refresh.
     */
    private int page = 1;
    /**
     * Page size sent with every request; load-more is turned off, so one page of up to 1000
     * contacts is all that is fetched.
     */
    private int pagesize = 1000;

    private TextView tv_status;

    /**
     * Pop-up menus created on first tap and reused afterwards; myPop belongs to iv_add and
     * statusPop to tv_status.
     */
    private MyPop myPop = null;
    private MyPop statusPop = null;
    /**
     * 当创建Fragment时回调
     * @param savedInstanceState Fragment销毁后保存的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because init checks its size to decide whether the
        // pages still need building.
        viewList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. Patients are read first, then getPeerData reads the
        // peers and, through its chained call, reads the patients again.
        refreshData();
        // tv_status is assigned in onCreateView, which the fragment lifecycle runs before
        // onResume.
        tv_status.setText(getStatus());
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        getPatientData(false);
        getPeerData(false);
    }

    /**
     * 该回调用于初始化Fragment界面
     * @return 联系人页面UI
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls reuse it and init and the findViewById
        // lookups run only once.
        if (view == null){
            // 加载布局文件
            view = inflater.inflate(R.layout.contact, null);
            indicate_view = (ViewPagerIndicatorView) view.findViewById(R.id.indicate_view);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setOnClickListener(this);
            init();
        }
        // A reused view may still be attached to the container from an earlier onCreateView, and
        // Android does not allow adding a view that already has a parent, so the view is detached
        // before being returned.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    /**
     * 初始化
     */
    void init(){
        // Guard so the pages, list views and their listeners are set up only once, even if init
        // runs again.
        if (viewList.size() == 0) {
            View view_peer = LayoutInflater.from(getActivity()).inflate(R.layout.peer_list, null);
            View view_patient = LayoutInflater.from(getActivity()).inflate(R.layout.patient_list, null);

            lv_peer = (XListView) view_peer.findViewById(R.id.lv_peers);

            ll_new_patient = (LinearLayout) view_patient.findViewById(R.id.ll_new_patient);
            ll_new_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the new-patient screen with "flag" set to true. The next entry opens
                    // the my-patient screen with "flag" set to false; both use request code 1.
                    Intent intent = NewPatientActivity_.intent(getActivity()).get();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });

            ll_new_patient2 = (LinearLayout) view_patient.findViewById(R.id.ll_new_patient2);
            ll_new_patient2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = MyPatientActivity_.intent(getActivity()).get();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });

            // The "new peer" row sits on the peer page and simply starts its screen.
            ll_new_peer = (LinearLayout) view_peer.findViewById(R.id.ll_new_peer);
            ll_new_peer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPeerActivity_.intent(getActivity()).start();
                }
            });

            // Must be assigned before getPeerData runs below, because getPeerData goes on to
            // getPatientData, which may attach an adapter to lv_patient.
            lv_patient = (XListView) view_patient.findViewById(R.id.lv_patients);

            // The patient page is added first and the peer page second; setupLayout receives the
            // pages in this order.
            Map<String, Object> mapPatient = new HashMap<>();
            mapPatient.put("name", getString(R.string.tv_patient));
            mapPatient.put("view", view_patient);
            viewList.add(mapPatient);

            Map<String, Object> mapPeer = new HashMap<>();
            mapPeer.put("name", getString(R.string.tv_peer));
            mapPeer.put("view", view_peer);
            viewList.add(mapPeer);

            indicate_view.setupLayout(viewList);

            //同行的数据刷新
            lv_peer.setPullRefreshEnable(true);
            // Only pull-to-refresh is enabled; load-more is off, matching the single large page
            // fetched per request.
            lv_peer.setPullLoadEnable(false);
            lv_peer.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts at page 1, drops the old server rows and forces a network
                    // load. Through getPeerData's onFinish, that load then also forces a network
                    // patient reload.
                    page = 1;
                    listPeer.clear();
                    getPeerData(true);
                }

                @Override
                public void onLoadMore() {}
            });

            lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), DoctorFilesActivity_.class);
                    Bundle bundle = new Bundle();
                    // The reported position is one ahead of the backing list: a tap at position 1
                    // reads listDBPeer index 0, and that contact's uid goes to the doctor profile
                    // screen.
                    bundle.putString("uid", listDBPeer.get(position - 1).uid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // First load with flag false: cached peers are shown if any exist, otherwise the
            // server is asked; in both cases the patient list is loaded next.
            getPeerData(false);

            //患者的数据刷新
            lv_patient.setPullRefreshEnable(true);
            lv_patient.setPullLoadEnable(false);
            lv_patient.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // Unlike the peer refresh, this does not clear listPeer and forces only a
                    // patient network load, with no peer load chained after it.
                    page = 1;
                    getPatientData(true);
                }

                @Override
                public void onLoadMore() {}
            });

            lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), PatientFilesActivity_.class);
                    Bundle bundle = new Bundle();
                    // Same one-row offset as the peer list: position 1 maps to listDBPatient index
                    // 0, whose uid goes to the patient file screen.
                    bundle.putString("uid", listDBPatient.get(position - 1).uid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            ll_vip_patient = (LinearLayout) view_patient.findViewById(R.id.ll_vip_patient);
            ll_vip_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The VIP and starred entries only show a message with the entry's label.
                    showMessage("vip患者");
                }
            });

            ll_star_patient = (LinearLayout) view_patient.findViewById(R.id.ll_star_patient);
            ll_star_patient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage("加星患者");
                }
            });

            listDBPatient = new ArrayList<>();
            listDBPeer = new ArrayList<>();
        }

        // Set outside the guard, so it is reattached every time init runs.
        iv_add.setOnClickListener(this);
    }

    /**
     * 获取同行数据
     * @param flag 是否刷新数据
     */
    private void getPeerData(final boolean flag) {


        // Reads this user's cached peers: Contact rows with userType 2 whose userid matches
        // getUid().
        listDBPeer = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, getUid()).execute();
        // The cache is used only when it has rows and no refresh is forced; an empty result or
        // flag true falls through to the network request.
        if (listDBPeer.size() != 0 && flag == false){
            // The adapter is created once; later loads empty it and add the new rows instead of
            // setting a new adapter.
            if (adapterPeer == null) {
                adapterPeer = new PeerListViewAdapter(getActivity(), R.layout.peer_list_item, listDBPeer);
                lv_peer.setAdapter(adapterPeer);
            }else {
                adapterPeer.clear();
                adapterPeer.addAll(listDBPeer);
            }

            // Keeps the chain going on the cache path, matching the call made in onFinish on the
            // network path.
            getPatientData(flag);
        }else {
            String url = "https://203.0.113.10:7959/api/relationship/getFriends";
            Tools.print(url);

            RequestParams params = new RequestParams();
            params.setContentEncoding("UTF-8");
            params.put("token", getToken());
            // Each request asks for page `page` of size pagesize, for example page 1 with 1000
            // rows after a refresh.
            params.put("page", page);
            params.put("pagesize", pagesize);
            Tools.print(params);

            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在获取数据");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The refresh time is stamped only for a first-page load.
                    if (page == 1) {
                        lv_peer.setRefreshTime(Tools.getRefresh());
                    }

                    // The bytes are decoded with the platform default charset.
                    String json = new String(responseBody);
                    Tools.print(json);

                    try {
                        // If the response fails to parse, or parses to null, the exception is
                        // thrown inside this try and only printed; the list keeps what it showed
                        // before.
                        RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);

                        if (result.getCode() == 0) {
                            // Rebuilds listPeer from scratch, so repeated successes do not append
                            // duplicates.
                            listPeer.clear();
                            if (result.getData() != null){
                                listPeer.addAll(result.getData());
                            }
                            // Removes every cached contact of this user, patients included,
                            // because the whole response is saved below with each row's own
                            // userType.
                            new Delete().from(Contact.class).where("userid = ?", getUid()).execute();
                            //保存数据
                            if (listPeer != null){
                                // The inserts run in one transaction. endTransaction sits in
                                // finally so it always runs; if a save throws,
                                // setTransactionSuccessful is skipped and the inserts are not
                                // committed.
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (Request bean: listPeer){
                                        Contact contact = new Contact();
                                        // Concatenating with an empty string stores uid and userid
                                        // as text.
                                        contact.uid = "" + bean.getUid();
                                        contact.token = bean.getToken();
                                        contact.mobile = bean.getMobile();
                                        contact.nickname = bean.getNickname();
                                        contact.sex = bean.getSex();
                                        contact.userType = bean.getUserType();
                                        contact.realname = bean.getRealname();
                                        contact.headUrl = bean.getHeadUrl();
                                        contact.userid = "" + getUid();
                                        contact.save();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                }finally {
                                    ActiveAndroid.endTransaction();
                                }
                            }
                            // Re-reads from the table rather than using listPeer, so only userType
                            // 2 rows reach the peer list; a response of 3 peers and 5 patients
                            // yields 3 rows here.
                            listDBPeer = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, getUid()).execute();
                            if (adapterPeer == null) {
                                adapterPeer = new PeerListViewAdapter(getActivity(), R.layout.peer_list_item, listDBPeer);
                                lv_peer.setAdapter(adapterPeer);
                            }else {
                                adapterPeer.clear();
                                adapterPeer.addAll(listDBPeer);
                            }
                        } else if (result.getCode() == 40001) {
                            // Code 40001 calls showExit; any other nonzero code only shows a retry
                            // message.
                            showExit();
                        } else {
                            showMessage("获取数据失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A network or HTTP error shows a retry message; onFinish still runs
                    // afterwards.
                    showMessage("请求失败，请重试");
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so the progress display
                    // closes, the pull header resets and the patient load starts either way. With
                    // flag false, that load reads the rows just saved from the cache; with flag
                    // true, it sends a second request.
                    super.onFinish();
                    dismissProgress();
                    lv_peer.stopRefresh();
                    getPatientData(flag);
                }
            });
        }
    }

    /**
     * 获取患者数据
     * @param flag 是否刷新数据
     */
    private void getPatientData(final boolean flag) {

        // Cleared in place rather than replaced because adapterPatient holds this same object; the
        // immediate notify empties the visible list until the new rows arrive.
        if (listDBPatient == null){
            listDBPatient = new ArrayList<Contact>();
        }else {
            listDBPatient.clear();
            if (adapterPatient != null) adapterPatient.notifyDataSetChanged();
        }

        // Reads cached patients: Contact rows with userType 1 for the current user.
        List<Contact> tPatientList = new Select().from(Contact.class).where("userType = ? and userid = ?", 1, getUid()).execute();
        // As with peers, the cache is used when it has rows and no refresh is forced.
        if (tPatientList.size() != 0 && flag == false){

            if (tPatientList.size() != 0){
                listDBPatient.addAll(tPatientList);
            }

            if (adapterPatient == null) {
                adapterPatient = new PatientListViewAdapter(getActivity(), R.layout.peer_list_item, listDBPatient);
                lv_patient.setAdapter(adapterPatient);
            }else {
                // listDBPatient was refilled in place, so a notify is enough for the existing
                // adapter.
                adapterPatient.notifyDataSetChanged();
            }

        }else {
            // Same request and parameters as the peer load; this method keeps only the userType 1
            // rows from the result.
            String url = "https://203.0.113.10:7959/api/relationship/getFriends";
            Tools.print(url);

            RequestParams params = new RequestParams();
            params.setContentEncoding("UTF-8");
            params.put("token", getToken());
            params.put("page", page);
            params.put("pagesize", pagesize);
            Tools.print(params);

            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("正在获取数据");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (page == 1) {
                        lv_peer.setRefreshTime(Tools.getRefresh());
                    }

                    String json = new String(responseBody);
                    Tools.print(json);

                    try {
                        RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);

                        if (result.getCode() == 0) {
                            List<Request> listPatient = result.getData();
                            // When the server sends no data list, the cache is left as it is and
                            // the patient list stays empty, since it was cleared at the top of the
                            // method.
                            if (listPatient != null){

                                // Like the peer path, this clears all of this user's cached
                                // contacts and saves the whole response, so the peer rows are
                                // rewritten too.
                                new Delete().from(Contact.class).where("userid = ?", getUid()).execute();
                                //保存数据
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (Request bean: listPatient){
                                        Contact contact = new Contact();
                                        contact.uid = "" + bean.getUid();
                                        contact.token = bean.getToken();
                                        contact.mobile = bean.getMobile();
                                        contact.nickname = bean.getNickname();
                                        contact.sex = bean.getSex();
                                        contact.userType = bean.getUserType();
                                        contact.realname = bean.getRealname();
                                        contact.headUrl = bean.getHeadUrl();
                                        contact.userid = "" + getUid();
                                        contact.save();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                }finally {
                                    ActiveAndroid.endTransaction();
                                }

                                // Filtering by userType 1 after the save picks the patients out of
                                // the mixed response; with 3 peers and 5 patients, 5 rows are
                                // added.
                                List<Contact> tPatientList = new Select().from(Contact.class).where("userType = ? and userid = ?", 1, getUid()).execute();
                                if (tPatientList.size() != 0){
                                    listDBPatient.addAll(tPatientList);
                                }

                                if (adapterPatient == null) {
                                    adapterPatient = new PatientListViewAdapter(getActivity(), R.layout.peer_list_item, listDBPatient);
                                    lv_patient.setAdapter(adapterPatient);
                                }else {
                                    adapterPatient.notifyDataSetChanged();
                                }
                            }
                        } else if (result.getCode() == 40001) {
                            showExit();
                        } else {
                            showMessage("获取数据失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showMessage("请求失败，请重试");
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure. It closes the progress display and resets the
                    // pull header, but unlike the peer load it chains no further load.
                    super.onFinish();
                    dismissProgress();
                    lv_patient.stopRefresh();

                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Handles clicks from tv_status and iv_add, the two views that register this fragment as
        // their listener.
        switch (v.getId()){
            case R.id.tv_status:
                //点击显示状态框
                if (statusPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.status_option, null);

                    LinearLayout ll_free = (LinearLayout) contentView.findViewById(R.id.ll_free);
                    LinearLayout ll_busy = (LinearLayout) contentView.findViewById(R.id.ll_busy);
                    LinearLayout ll_vacation = (LinearLayout) contentView.findViewById(R.id.ll_vacation);
                    ll_free.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each of the three entries stores its label and an id (1, 2 or 3 in
                            // the order shown), shows the label at once, sends the id through
                            // workStatus and then closes the menu.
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
                            setStatus("休假");
                            setStatusId(3);
                            tv_status.setText(getStatus());
                            workStatus();
                            statusPop.dismiss();
                        }
                    });
                    // This entry opens the chat screen, the same target as the add menu's session
                    // entry.
                    LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);

                            statusPop.dismiss();
                        }
                    });
                    // Stored so that later taps skip the build above.
                    statusPop = new MyPop(contentView, getActivity(), tv_status);
                }
                statusPop.show();

                break;
            case R.id.iv_add:
                // The add menu is also built only once; each of its five entries starts a screen
                // and then dismisses myPop.
                if (myPop == null) {
                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.workstation_option, null);

                    LinearLayout ll_add_friend = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
                    LinearLayout ll_sweep = (LinearLayout) contentView.findViewById(R.id.ll_sweep);
                    LinearLayout ll_group_chat = (LinearLayout) contentView.findViewById(R.id.ll_group_chat);
                    LinearLayout ll_user_response = (LinearLayout) contentView.findViewById(R.id.ll_user_response);
                    LinearLayout ll_sessionn = (LinearLayout) contentView.findViewById(R.id.ll_sessionn);

                    ll_add_friend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddFriendActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });

                    ll_sweep.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BarCodeActivity_.intent(getActivity()).start();
                            myPop.dismiss();
                        }
                    });

                    ll_group_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });

                    ll_user_response.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFlag", true);
                            // Passes "isFlag" set to true to the help and feedback screen.
                            Intent intent = HelpAndFeedbackActivity_.intent(getActivity()).get().putExtras(bundle);
                            startActivity(intent);
                            myPop.dismiss();
                        }
                    });

                    ll_sessionn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AddChatActivity.class);
                            startActivity(intent);

                            myPop.dismiss();
                        }
                    });

                    myPop = new MyPop(contentView, getActivity(), iv_add);
                }
                myPop.show();
                break;
        }
    }

    /**
     * Sends the chosen work status, together with the login token, to the server. The menu handler
     * has already updated the label before this call, so nothing here waits for the reply.
     */
    private void workStatus() {
        String url = "https://203.0.113.10:7959/api/user/updateWorkStatus";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // Each status handler calls setStatusId just before workStatus, so this reads the id set
        // by that call.
        params.put("workStatus", getStatusId());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    // Only code 40001 has a visible effect, calling showExit; parse errors are
                    // printed.
                    GetWorkBenchDataResult result = Tools.getGson().fromJson(json, GetWorkBenchDataResult.class);

                    if (result.getCode() == 0) {
                        if (result.getData() != null){

                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
}
