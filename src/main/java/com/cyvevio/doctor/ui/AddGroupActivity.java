/*
 * Lets the user pick contacts from two locally stored lists, peers (userType 2) and patients
 * (userType 1), and create a private EaseMob chat group from them. onCreate loads both lists with
 * ActiveAndroid, converts each name to pinyin, sorts by its first character and wraps each list in
 * a ListAdapter. The adapter constructor also fills the letter-to-position tables that the side
 * letter bars use to jump and to show the floating overlay letter. Row taps flip each contact's
 * isChoose flag and keep the shared selection count in step. The add button gathers the chosen
 * uids plus the user's own uid into a list and asks for a group name in a popup. GetDataTask then
 * creates the group in the background, stores a Recently row and opens ChatActivity for the new
 * group.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Contact;
import cn.britenor.android.library.movingdoctor.entity.Recently;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyLetterListView;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.easemob.activity.ChatActivity;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.pinyin4android.PinyinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddGroupActivity extends BaseActivity implements OnClickListener {

    private TextView tv_back;
    private Button btn_add;

    private ListView lv_peer, lv_patient;
    private MyLetterListView mlv_peer, mlv_patient;

    private BaseAdapter adapter;
    private BaseAdapter adapterPatient;

    private ListAdapter.TopViewHolder topViewHolder;

    private TextView overlay;
    private OverlayThread overlayThread;
    /**
     * Maps a section letter ("A"–"Z", "#" or "&") to the first position in the sorted peer list
     * that has it; the peer ListAdapter constructor replaces it and LetterListViewListener reads
     * it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Same length as the peer list; only the first index of each letter group holds that letter
     * and every other slot stays null, so it is read only at positions taken from alphaIndexer.
     */
    private String[] sections;

    /**
     * Patient-list counterpart of alphaIndexer, built when the patient ListAdapter is created and
     * read by LetterListViewPatientListener.
     */
    private HashMap<String, Integer> alphaIndexerPatient;
    private String[] sectionsPatient;

    private Handler handler = null;

    private List<Map<String, Object>> viewList = null;

    private List<Contact> allPeer_lists;
    private List<Contact> allPatient_lists;

    private LinearLayout ll_patient, ll_peer, ll_peer_list, ll_patient_list;
    private TextView tv_patient, tv_peer;

    /**
     * Total number of selected contacts across both lists; the two item-click listeners change it,
     * and btn_add's label and the empty-selection check in onClick depend on it.
     */
    private int count = 0;

    private MyPop myPop = null;

    /**
     * Set from the popup's text just before GetDataTask starts, because doInBackground reads this
     * field rather than taking a parameter.
     */
    private String groupName = "";

    /**
     * Member uids rebuilt on each press of the add button; GetDataTask copies it into the array
     * passed to createPrivateGroup.
     */
    private List<String> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group);
        viewList = new ArrayList<Map<String, Object>>();
        tv_back = (TextView) findViewById(R.id.tv_back);
        btn_add = (Button) findViewById(R.id.btn_add);
        lv_peer = (ListView) findViewById(R.id.lv_peer);
        mlv_peer = (MyLetterListView) findViewById(R.id.mlv_peer);
        lv_patient = (ListView) findViewById(R.id.lv_patient);
        mlv_patient = (MyLetterListView) findViewById(R.id.mlv_patient);
        tv_back.setOnClickListener(this);
        mlv_peer.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());
        handler = new Handler();
        alphaIndexer = new HashMap<String, Integer>();
        alphaIndexerPatient = new HashMap<String, Integer>();
        overlayThread = new OverlayThread();

        ll_patient = (LinearLayout) findViewById(R.id.ll_patient);
        ll_peer = (LinearLayout) findViewById(R.id.ll_peer);
        tv_patient = (TextView) findViewById(R.id.tv_patient);
        tv_peer = (TextView) findViewById(R.id.tv_peer);
        ll_peer_list = (LinearLayout) findViewById(R.id.ll_peer_list);
        ll_patient_list = (LinearLayout) findViewById(R.id.ll_patient_list);

        ll_patient.setOnClickListener(this);
        ll_peer.setOnClickListener(this);

        // adapter is still null at this point; the populated peer adapter is attached by
        // setAdapter after the list is sorted.
        lv_peer.setAdapter(adapter);
        initOverlay();

        // Loads the current user's contacts with userType 2; prefixing realname with "" means
        // toPinyin always gets a String, and a null name becomes the text "null".
        allPeer_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 2, getUid()).execute();
        for (Contact contact : allPeer_lists) {
            contact.pinyi = PinyinUtil.toPinyin(AddGroupActivity.this, "" + contact.realname);
            contact.isChoose = false;
        }
        // Orders contacts only by the raw char code of the first pinyin character, so ties keep
        // their query order (Collections.sort is stable) and an uppercase letter sorts before any
        // lowercase one; a contact with empty pinyin gets a negative result against any non-empty
        // one and goes first. Example: "li" vs "zhang" gives 'l' - 'z' = -14, so "li" comes first.
        Collections.sort(allPeer_lists, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;
                if (((Contact)lhs).pinyi.length() > 0 && ((Contact)rhs).pinyi.length() > 0) {
                    char lhsChar = ((Contact)lhs).pinyi.substring(0, 1).charAt(0);
                    char rhsChar = ((Contact)rhs).pinyi.trim().substring(0, 1).charAt(0);
                    ret = lhsChar - rhsChar;
                } else {
                    // 名字为空的排在最前
                    ret = ((Contact)lhs).pinyi.length() - ((Contact)rhs).pinyi.length();
                }
                return ret;
            }
        });
        // Must run after sorting, because the ListAdapter constructor records positions in the
        // list's current order into alphaIndexer and sections.
        setAdapter(allPeer_lists);

        // Same load, pinyin conversion and reset as the peer list, for contacts with userType 1.
        allPatient_lists = new Select().from(Contact.class).where("userType = ? and userid = ?", 1, getUid()).execute();
        for (Contact contact : allPatient_lists) {
            contact.pinyi = PinyinUtil.toPinyin(AddGroupActivity.this, "" + contact.realname);
            contact.isChoose = false;
        }

        Collections.sort(allPatient_lists, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int ret = 0;
                if (((Contact)lhs).pinyi.length() > 0 && ((Contact)rhs).pinyi.length() > 0) {
                    char lhsChar = ((Contact)lhs).pinyi.substring(0, 1).charAt(0);
                    char rhsChar = ((Contact)rhs).pinyi.trim().substring(0, 1).charAt(0);
                    ret = lhsChar - rhsChar;
                } else {
                    // 名字为空的排在最前
                    ret = ((Contact)lhs).pinyi.length() - ((Contact)rhs).pinyi.length();
                }
                return ret;
            }
        });

        setAdapterPatient(allPatient_lists);

        // The position maps straight into allPeer_lists because the peer adapter holds that same
        // list object. Example: tapping two unselected rows and then one of them again leaves
        // count at 1 and the button reading "确定(1)".
        lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isChoose = allPeer_lists.get(position).isChoose;
                if (isChoose) {
                    allPeer_lists.get(position).isChoose = false;
                    count--;
                } else {
                    allPeer_lists.get(position).isChoose = true;
                    count++;
                }
                adapter.notifyDataSetChanged();
                btn_add.setText(count == 0 ? "确定" : "确定(" + count + ")");
            }
        });

        // Same toggling as the peer list, but against allPatient_lists; both listeners share
        // count, so the label shows the combined total.
        lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isChoose = allPatient_lists.get(position).isChoose;
                if (isChoose) {
                    allPatient_lists.get(position).isChoose = false;
                    count--;
                } else {
                    allPatient_lists.get(position).isChoose = true;
                    count++;
                }
                adapterPatient.notifyDataSetChanged();
                btn_add.setText(count == 0 ? "确定" : "确定(" + count + ")");
            }
        });

        btn_add.setOnClickListener(this);
    }

    /**
     * Adds the overlay TextView as its own application window; FLAG_NOT_FOCUSABLE and
     * FLAG_NOT_TOUCHABLE let touches and key input pass to the activity beneath. It starts
     * invisible and only the letter-bar listeners show it.
     */
    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.group_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Replaces the peer adapter, and through its constructor also rebuilds alphaIndexer and
     * sections for the given list.
     */
    private void setAdapter(List<Contact> list) {
        adapter = new ListAdapter(this, list, true);
        lv_peer.setAdapter(adapter);
    }

    private void setAdapterPatient(List<Contact> list) {
        adapterPatient = new ListAdapter(this, list, false);
        lv_patient.setAdapter(adapterPatient);
    }

    /**
     * Adapter over one contact list; the isPeer flag only decides which pair of outer index fields
     * the constructor writes, so each new adapter replaces the index for its list.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Contact> list;

        /**
         * getItemViewType is not overridden, so every row reports type 0 and getView inflates a
         * single layout.
         */
        final int VIEW_TYPE = 3;

        public ListAdapter(Context context, List<Contact> list, boolean isPeer) {
            inflater = LayoutInflater.from(context);
            this.list = list;

            if (isPeer) {
                alphaIndexer = new HashMap<String, Integer>();
                sections = new String[list.size()];
            } else {
                alphaIndexerPatient = new HashMap<String, Integer>();
                sectionsPatient = new String[list.size()];
            }

            // Marks the index where the section letter changes. Example: pinyin "", "li", "lu",
            // "wang" gives letters #, L, L, W, so the index becomes {#:0, L:1, W:3} and sections
            // becomes [#, L, null, W]. The first row is compared against " ", which getAlpha never
            // returns, so position 0 always starts a section.
            for (int i = 0 ; i < list.size(); i++) {
                //当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).pinyi);
                //上一个汉语拼音首字母，如果不存在为“ ”
                String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).pinyi) : " ";
                if (!previousStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).pinyi);
                    if (isPeer) {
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

        /**
         * Reuses the ViewHolder stored in the row's tag when the ListView passes back a recycled
         * view, and inflates group_list_item only when it does not.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.cb_friend = (CheckBox) convertView.findViewById(R.id.cb_friend);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set again on each call, because a recycled row still shows another
            // contact's name, picture and checkbox.
            holder.name.setText(list.get(position).realname);
            holder.name.setTextColor(Color.BLACK);
            Tools.setImageRound(list.get(position).headUrl, holder.iv_logo);
            //当前汉语拼音首字母
            String currentStr = getAlpha(list.get(position).pinyi);
            //上一个汉语拼音首字母，如果不存在为“ ”
            String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";

            // The checkbox only mirrors isChoose; selection changes happen in the ListView
            // item-click listeners, which then call notifyDataSetChanged to redraw.
            holder.cb_friend.setChecked(list.get(position).isChoose);

            Tools.print(list.get(position).realname);

            if (!previousStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                if (currentStr.equals("#")) {
                }
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
                Tools.print(list.get(position).headUrl);
            }
            return convertView;
        }
        private class TopViewHolder {
            TextView name, alpha;
        }

        private class ShViewHolder {
            EditText editText;
        }

        private class ViewHolder {
            //logo
            ImageView iv_logo;
            // name
            TextView name, alpha;
            //整体
            LinearLayout ll_name;
            //checkbox
            CheckBox cb_friend;
        }

    }

    /**
     * Reduces a pinyin string to its section key: null or blank becomes "#", exactly "-" becomes
     * "&", a leading ASCII letter after trimming is uppercased, and anything else becomes "#".
     * Examples: "  wang" gives "W", "3abc" gives "#".
     */
    private String getAlpha(String str) {
        String alpha = "#";
        if (str == null) {
            alpha = "#";
        } else if (str.equals("-")) {
            alpha = "&";
        } else if (str.trim().length() == 0) {
            alpha = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                alpha = (c + "").toUpperCase();
            } else {
                alpha = "#";
            }
        }
        return alpha;
    }

    @Override
    public void onClick(View v) {
        // tv_back and ll_peer return straight away. ll_patient, the add button and the
        // empty-selection case leave the switch with break, so the patient-tab styling after the
        // switch also runs for them.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                return;

            case R.id.ll_patient:
                break;

            // Clears both tabs, then highlights the peer tab and shows only the peer list.
            case R.id.ll_peer:
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
                ll_patient.setBackgroundColor(getResources().getColor(R.color.white));
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_peer_list.setVisibility(View.VISIBLE);
                ll_patient_list.setVisibility(View.GONE);

                return;

            case R.id.btn_add:
                // When the chat manager reports no connection, asks the registered MyService, if
                // there is one, to log in to IM before the group is created.
                if (!EMChatManager.getInstance().isConnected()) {
                    MyService myService = Global.getMyService();
                    if (myService != null) {
                        myService.loginIM();
                    }
                }

                // Rebuilt on every press so contacts deselected since the last attempt drop out.
                // The user's own uid is appended last, so two selected contacts give three
                // entries.
                list = new ArrayList<>();
                for(Contact contact : allPeer_lists){
                    if(contact.isChoose){
                        list.add(contact.uid);
                    }
                }
                for(Contact contact : allPatient_lists){
                    if(contact.isChoose){
                        list.add(contact.uid);
                    }
                }

                list.add(""+getUid());

                // Tested after the list is built; count covers both lists, so a selection in
                // either one is enough to go on.
                if(count == 0){
                    showMessage("请选择群成员");
                    break;
                }

                // The popup is built once and reused, so the name typed on an earlier attempt is
                // still in et_content when it shows again.
                if(myPop == null){
                    View contentView = LayoutInflater.from(AddGroupActivity.this).inflate(R.layout.enter_group_name, null);
                    final EditText et_content = (EditText) contentView.findViewById(R.id.et_content);
                    TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
                    TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);

                    tv_cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myPop.dismiss();
                        }
                    });

                    tv_ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name only shows a message and leaves the popup open.
                            if(TextUtils.isEmpty(et_content.getText())){
                                showMessage("请输入群名!");
                            }else{
                                // groupName has to be set before execute, since the background
                                // task reads the field.
                                groupName =  et_content.getText().toString();
                                new GetDataTask().execute();
                                myPop.dismiss();
                            }
                        }
                    });
                    myPop = new MyPop(contentView, this, tv_back, true);
                }
                myPop.showCenter();

                break;

            default:
                return;
        }
        // switch to the patient tab
        clearTabStyle();
        ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
        ll_patient.setBackgroundColor(getResources().getColor(R.color.theme_top_tab));
        ll_peer.setBackgroundColor(getResources().getColor(R.color.white));
        tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
        ll_patient_list.setVisibility(View.VISIBLE);
        ll_peer_list.setVisibility(View.GONE);
    }

    /**
     * Runs the same steps as GetDataTask on the calling thread: creates the private group, saves a
     * Recently row and opens ChatActivity. An EaseMobException is only printed, leaving the user
     * on this screen.
     */
    private void addGroup(String name, String[] strs) {
        try {
            EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup(name, "", strs);
            Recently recently = new Select().from(Recently.class).where("groupId = ? and uid = ?", emGroup.getGroupId(), getUid()).executeSingle();
            recently = new Recently();
            recently.uid = getUid();
            recently.groupId = emGroup.getGroupId();
            recently.headUrl = "";
            recently.userType = 3;
            // The Recently date holds only month and day, in the pattern "MM月dd日".
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
            recently.date = formatter.format(new Date());
            recently.realname = emGroup.getGroupName();
            long code = recently.save();
            Tools.print(code+"");
            showMessage("成功创建群组");
            Bundle bundle = new Bundle();
            bundle.putString("groupId", emGroup.getGroupId());
            bundle.putInt("chatType", 2);
            Intent intent = new Intent(AddGroupActivity.this, ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing means Back from the chat screen does not return to this picker.
            finish();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }

    }

    // 同行列表字母索引
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Letters missing from alphaIndexer are ignored. For a known letter it scrolls the peer
         * list to the start of that section and shows the overlay with sections at that index,
         * which is never null there because both come from the same loop.
         */
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                lv_peer.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide before posting a new one means each new letter touch
                // restarts the 1500 ms countdown instead of hiding early.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    // 患者列表字母索引
    private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Same behaviour as the peer listener, using the patient index and sectionsPatient.
         */
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexerPatient.get(s) != null) {
                int position = alphaIndexerPatient.get(s);
                lv_patient.setSelection(position);
                overlay.setText(sectionsPatient[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {

        /**
         * Posted on the main-thread Handler, so it runs on the UI thread even though it is named a
         * thread.
         */
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    /**
     * Resets both tabs by hiding each tab layout's second child and blackening both labels; the
     * tab-switch code then makes one second child visible again.
     */
    private void clearTabStyle(){
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_patient.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground creates the group off it, and
     * tag plus groupId carry the outcome to onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        boolean tag = false;
        String groupId = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tag = false;
            showProgress("正在创建群组");
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Copies the member list, including the user's own uid, into the array form
                // createPrivateGroup takes.
                String[] strs = new String[list.size()];
                list.toArray(strs);
                EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, "", strs);
                Recently recently = new Select().from(Recently.class).where("groupId = ? and uid = ?", emGroup.getGroupId(), getUid()).executeSingle();
                recently = new Recently();
                recently.uid = getUid();
                recently.groupId = emGroup.getGroupId();
                recently.headUrl = "";
                recently.userType = 3;
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
                recently.date = formatter.format(new Date());
                recently.realname = emGroup.getGroupName();
                long code = recently.save();
                Tools.print(code+"");

                // groupId and tag are set only after the Recently row is saved, so a failure in
                // either step leaves tag false.
                groupId = emGroup.getGroupId();
                tag = true;
            } catch (Exception e) {
                e.printStackTrace();
                tag = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            // On success opens ChatActivity with the new group id and chatType 2, then finishes.
            // On failure the activity stays open with its selection intact for another try.
            if(tag){
                showMessage("成功创建群组");
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putInt("chatType", 2);
                Intent intent = new Intent(AddGroupActivity.this, ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else {
                showMessage("创建群组失败，请重试！");
            }
        }
    }

}
