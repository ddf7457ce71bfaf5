/*
 * Lets the user pick extra members for an existing chat group from two locally stored contact
 * lists, peers (userType 2) and patients (userType 1), shown under two tabs. onCreate reads the
 * group id from the intent, loads both lists and drops current members. It then fills each
 * contact's pinyi from its realname, sorts by first letter and binds each list to a ListAdapter,
 * which also builds the letter index that the side bar jumps with. Row taps toggle isChoose and a
 * shared counter. The add button returns the chosen uids to the caller as the "newmembers" result
 * and closes. A floating overlay shows the touched letter and hides itself 1.5 seconds later.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cyvevio.doctor.ui.base.BaseActivity;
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

/**
 * Handles its own clicks for the back label, the add button and both tab headers through onClick.
 */
public class ChooseGroupMemberActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_back;
    private LinearLayout ll_peer,ll_patient,ll_peer_list,ll_patient_list;
    private TextView tv_peer,tv_patient;
    private Button btn_add;
    private ListView lv_peer,lv_patient;
    private List<Contact> allPeer_lists;//所有的同行
    private List<Contact> allPatient_lists;//所有的病人
    private MyLetterListView mlv_peer;//字母表
    private MyLetterListView mlv_patient;//字母表
    private BaseAdapter adapter;
    private BaseAdapter adapterPatient;
    private TextView overlay;
    private OverlayThread overlayThread;
    /**
     * Maps a section letter to the first peer-list position with that letter. It is replaced each
     * time a peer ListAdapter is built and is read by LetterListViewListener.
     */
    private HashMap<String, Integer> alphaIndexer;
    private HashMap<String, Integer> alphaIndexerPatient;
    /**
     * Indexed by list position: only the first position of each letter group holds its letter, and
     * the other slots stay null.
     */
    private String[] sections;
    private String[] sectionsPatient;
    private Handler handler = null;
    private ListAdapter.TopViewHolder topViewHolder;
    private List<Map<String, Object>> viewList = null;
    /**
     * Number of chosen contacts over both tabs together, shown in the add button label.
     */
    private int count = 0;
    private MyPop myPop = null;
    /**
     * Group name that GetDataTask passes to createPrivateGroup.
     */
    private String groupName = "";
    /**
     * uids collected when the add button is pressed; GetDataTask also reads it as the member array
     * for a new group.
     */
    private List<String> list = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_group_member);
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

        ll_patient = (LinearLayout)findViewById(R.id.ll_patient);
        ll_peer = (LinearLayout) findViewById(R.id.ll_peer);

        tv_patient = (TextView) findViewById(R.id.tv_patient);
        tv_peer = (TextView) findViewById(R.id.tv_peer);
        ll_peer_list = (LinearLayout)findViewById(R.id.ll_peer_list);
        ll_patient_list = (LinearLayout)findViewById(R.id.ll_patient_list);

        ll_patient.setOnClickListener(this);
        ll_peer.setOnClickListener(this);
        // Members of this group are left out of both contact lists below.
        String groupId = getIntent().getStringExtra("groupId");
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        final List<String> membersList = group.getMembers();
        // Joins the member uids with commas, e.g. ["a","b"] gives "a,b," and then "a,b" once the
        // trailing comma is cut; an empty member list leaves "".
        String uids = "";
        for (String uid : membersList) {
            uids += uid + ",";
        }
        if (uids.length() > 0){
            uids = uids.substring(0, uids.length() - 1);
            Tools.print("uids:" + uids);
        }
        lv_peer.setAdapter(adapter);
        //覆盖层
        initOverlay();

        // Peers (userType 2) owned by the logged-in user (userid = getUid()). The joined uid
        // string is bound as a single value for NOT IN.
        allPeer_lists = new Select()
                .from(Contact.class)
                .where("userType = ? and userid = ? and uid NOT IN (?)", 2,getUid(),uids)
                .execute();
        // Removes in memory each contact whose uid matches a current member. The i-- after remove
        // makes the loop re-read index i, where the next contact has shifted, so that contact is
        // not skipped.
        if(allPeer_lists != null) {
            for (int i = 0; i < allPeer_lists.size(); i++) {
                Contact contact = allPeer_lists.get(i);
                for(String uid : membersList){
                    if(contact.uid.equals(uid)) {
                        allPeer_lists.remove(contact);
                        i--;
                        break;
                    }
                }
            }
        }
        // pinyi must be set before sorting and before the adapter is built, since both read it;
        // ""+ turns a null realname into the text "null". isChoose is reset so every contact
        // starts unchecked.
        for(final Contact contact:allPeer_lists){
            contact.pinyi = PinyinUtil.toPinyin(this, ""+contact.realname);
            contact.isChoose = false;
        }
        // Orders by the first character of pinyi only; contacts with the same first letter keep
        // their query order because Collections.sort is stable. Examples: "li" vs "wang" gives 'l'
        // - 'w' < 0, and "" vs "li" gives 0 - 2 = -2, so the empty one sorts first.
        Collections.sort(allPeer_lists,new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int reCode = 0;
                if(((Contact)o1).pinyi.length()>0 && ((Contact) o2).pinyi.length()>0){
                    char f1 = ((Contact) o1).pinyi.substring(0, 1).charAt(0);
                    char f2 = ((Contact) o2).pinyi.trim().substring(0, 1).charAt(0);
                    reCode = f1 - f2;
                } else {
                    // 名字为空的排在最前
                    reCode = ((Contact) o1).pinyi.length() - ((Contact) o2).pinyi.length();
                }
                return reCode;
            }
        });
        setAdapter(allPeer_lists);

        // Same load, filter, pinyin and sort steps for patients (userType 1), bound through
        // setAdapterPatient.
        allPatient_lists = new Select()
                .from(Contact.class)
                .where("userType = ? and userid = ? and uid not in (?)", 1, getUid(),uids)
                .execute();
        if(allPatient_lists != null) {
            for (int i = 0; i < allPatient_lists.size(); i++) {
                Contact contact = allPatient_lists.get(i);
                for(String uid : membersList){
                    if(contact.uid.equals(uid)) {
                        allPatient_lists.remove(contact);
                        i--;
                        break;
                    }
                }
            }
        }
        for(final Contact contact:allPatient_lists){
            contact.pinyi = PinyinUtil.toPinyin(this, ""+contact.realname);
            contact.isChoose = false;
        }
        Collections.sort(allPatient_lists,new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int reCode = 0;
                if(((Contact)o1).pinyi.length()>0 && ((Contact) o2).pinyi.length()>0){
                    char f1 = ((Contact) o1).pinyi.substring(0, 1).charAt(0);
                    char f2 = ((Contact) o2).pinyi.trim().substring(0, 1).charAt(0);
                    reCode = f1 - f2;
                } else {
                    // 名字为空的排在最前
                    reCode = ((Contact) o1).pinyi.length() - ((Contact) o2).pinyi.length();
                }
                return reCode;
            }
        });
        setAdapterPatient(allPatient_lists);

        // position indexes allPeer_lists directly, the same list the peer adapter shows. Each
        // toggle moves count by one; choosing three contacts makes the button read 确定(3), and
        // unchoosing them all returns it to 确定.
        lv_peer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isChoose = allPeer_lists.get(position).isChoose;
                if(isChoose){
                    allPeer_lists.get(position).isChoose = false;
                    count--;
                }else{
                    allPeer_lists.get(position).isChoose = true;
                    count++;
                }
                adapter.notifyDataSetChanged();
                btn_add.setText(count == 0 ? "确定" : "确定(" + count + ")");
            }
        });

        // Same toggle for patients. Because count is shared, the button total covers both tabs.
        lv_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isChoose = allPatient_lists.get(position).isChoose;
                if(isChoose){
                    allPatient_lists.get(position).isChoose = false;
                    count--;
                }else{
                    allPatient_lists.get(position).isChoose = true;
                    count++;
                }
                adapterPatient.notifyDataSetChanged();
                btn_add.setText(count == 0 ? "确定" : "确定(" + count + ")");
            }
        });
        // The add button is handled in onClick, which collects the chosen uids.
        btn_add.setOnClickListener(this);
    }

    /**
     * Adds the overlay TextView straight to the window manager as an application window.
     * NOT_FOCUSABLE and NOT_TOUCHABLE let touches pass through to the list and letter bar
     * underneath. It starts INVISIBLE, and the letter listeners show it.
     */
    private void initOverlay() {
        overlay = (TextView)LayoutInflater.from(this).inflate(R.layout.group_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * A new adapter is made on each call; its constructor rebuilds alphaIndexer and sections for
     * the peer list.
     */
    private void setAdapter(List<Contact> list) {
        adapter = new ListAdapter(this,list,true);
        lv_peer.setAdapter(adapter);
    }

    private void setAdapterPatient(List<Contact> list) {
        adapterPatient = new ListAdapter(this,list,false);
        lv_patient.setAdapter(adapterPatient);
    }
    /**
     * 取拼音首字母（大写），非字母为“#”，“-”为“&”
     */
    private String getAlpha(String str) {
        String  sortStr = null;
        // Only the first trimmed character is tested, e.g. "zhang" gives "Z", " li" gives "L",
        // "3abc" gives "#", null or blank gives "#", and exactly "-" gives "&".
        if(str == null){
            sortStr = "#";
        }else if(str.equals("-")){
            sortStr = "&";
        }else if(str.trim().length() == 0) {
            sortStr = "#";
        }else {
            char firstChar = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(firstChar + "").matches()) {
                sortStr = (firstChar + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }
    /**
     * Row adapter for either list. isPeer selects which of the activity's index fields the
     * constructor fills, so the peer and patient letter bars each jump within their own list.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Contact> list;
        final int VIEW_TYPE = 3;

        public ListAdapter(Context context,List<Contact> list,boolean isPeer) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            String currentStr = null;
            String previousStr = null;
            // Fresh map and array, so entries from an earlier adapter for the same list do not
            // remain.
            if(isPeer){
                alphaIndexer = new HashMap<String, Integer>();
                sections = new String[list.size()];
            }else{
                alphaIndexerPatient = new HashMap<String, Integer>();
                sectionsPatient = new String[list.size()];
            }
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                currentStr = getAlpha(list.get(i).pinyi);
                // 上一个汉语拼音首字母，如果不存在为“ ”
                previousStr = (i - 1) >= 0 ? getAlpha(list.get(i-1).pinyi) : " ";
                // Records only the first position of each run of equal letters, e.g. pinyi
                // "an","bo","bai" gives {A=0, B=1} and sections [A, B, null]. This relies on the
                // list already being sorted by first letter; otherwise a later run of the same
                // letter would overwrite the earlier position in the map.
                if (!previousStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).pinyi);
                    if(isPeer) {
                        alphaIndexer.put(name, i);
                        sections[i] = name;
                    }else{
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
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views are cached in a ViewHolder tag only when there
            // is no view to recycle; recycled rows reuse the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.group_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.cb_friend = (CheckBox)convertView.findViewById(R.id.cb_friend);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).realname);
            holder.name.setTextColor(Color.BLACK);

            // Loads the contact's headUrl into iv_logo through Tools.setImageRound.
            Tools.setImageRound(list.get(position).headUrl,holder.iv_logo);
            String currentStr = getAlpha(list.get(position).pinyi);//得到当前的英文字母
            String previousStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).pinyi) : " ";//得到之前的英文字母
            // The check state is set from isChoose on every bind, so a recycled row does not keep
            // the previous row's check.
            holder.cb_friend.setChecked(list.get(position).isChoose);
            Tools.print(list.get(position).realname);
            Tools.print(list.get(position).uid);
            // Shows the letter header only on the first row of each letter group, the same rule
            // the constructor uses, so headers line up with the alphaIndexer positions. Otherwise
            // the header is set to GONE, because a recycled view may still have it visible.
            if(!previousStr.equals(currentStr)){
                holder.alpha.setVisibility(View.VISIBLE);
                if(currentStr.equals("#")){
                }
                holder.alpha.setText(currentStr);
            }else {
                holder.alpha.setVisibility(View.GONE);
                Tools.print(list.get(position).headUrl);
            }
            return convertView;
        }
        private class ViewHolder {
            TextView alpha;
            TextView name;
            LinearLayout ll_name;
            ImageView iv_logo;
            CheckBox cb_friend;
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
     * Creates a new private group off the main thread from groupName and list, stores a Recently
     * entry for it, then opens the chat. tag carries success from the background step to
     * onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        boolean tag = false;
        String groupId = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tag = false;
            // Progress stays up until onPostExecute dismisses it.
            showProgress("正在创建群组");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String[] uids = new String[list.size()];
                list.toArray(uids);
                // Empty description; the member uids come from the list field filled in onClick.
                EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, "",uids);
                Recently recently = new Select()
                        .from(Recently.class)
                        .where("groupId = ? and uid = ?", emGroup.getGroupId(),getUid())
                        .executeSingle();
                // Recently row for the group: userType 3, the current date in the pattern MM月dd日,
                // and the group's name as realname. save returns the row id, which is printed.
                Recently recently1 = new Recently();
                recently1.uid = getUid();
                recently1.groupId= emGroup.getGroupId();
                recently1.headUrl = "";
                recently1.userType = 3;
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
                recently1.date = dateFormat.format(new Date());
                recently1.realname = emGroup.getGroupName();
                long line = recently1.save();
                Tools.print("" + line);
                groupId = emGroup.getGroupId();
                // tag is set only after both the create and the save succeed; any exception before
                // this leaves it false, so onPostExecute shows the failure message.
                tag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            // On success opens ChatActivity with the new groupId and chatType 2, then finishes
            // this screen.
            if(tag) {
                showMessage("成功创建群组");
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putInt("chatType", 2);
                Intent intent = new Intent(ChooseGroupMemberActivity.this, ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else {
                showMessage("创建群组失败，请重试！");
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_add:
                // Peers come first, then patients. No group is created here; the uids go back to
                // the caller through setResult under "newmembers". An empty selection still
                // returns RESULT_OK with an empty array.
                list = new ArrayList<String>();
                    for(Contact contact:allPeer_lists){
                        if(contact.isChoose){
                            list.add(contact.uid);
                        }
                    }

                for(Contact contact:allPatient_lists){
                    if(contact.isChoose){
                        list.add(contact.uid);
                    }
                }
                String[] uids = new String[list.size()];
                list.toArray(uids);
                setResult(RESULT_OK,new Intent().putExtra("newmembers", uids));
                finish();
                break;
            case R.id.ll_patient:
                // clearTabStyle resets both tabs first; then this tab's second child is shown, its
                // title colored, and the two lists swapped.
                clearTabStyle();
                ll_patient.getChildAt(1).setVisibility(View.VISIBLE);
                tv_patient.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_patient_list.setVisibility(View.VISIBLE);
                ll_peer_list.setVisibility(View.GONE);
                break;
            case R.id.ll_peer:
                clearTabStyle();
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                tv_peer.setTextColor(getResources().getColor(R.color.theme_title_bg));
                ll_peer_list.setVisibility(View.VISIBLE);
                ll_patient_list.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Posted with a delay by the letter listeners to hide the overlay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // A letter that no contact starts with has no entry and is ignored.
            if(alphaIndexer.get(s) != null){
                int position = alphaIndexer.get(s);
                lv_peer.setSelection(position);
                // sections[position] holds the letter, because position came from alphaIndexer.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide restarts the timer, so the overlay stays while the
                // finger moves and disappears 1.5 seconds after the last change.
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Same jump and overlay handling as the peer listener, using the patient index and
            // list.
            if(alphaIndexerPatient.get(s) != null){
                int position = alphaIndexerPatient.get(s);
                lv_patient.setSelection(position);
                overlay.setText(sectionsPatient[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                //延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }
    /**
     * Does the same work as GetDataTask but on the calling thread, without a progress dialog, and
     * catches only EaseMobException.
     */
    private void addGroup(String groupName,String[] uids){
        try {
            EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, "",uids);
            Recently recently = new Select()
                    .from(Recently.class)
                    .where("groupId = ? and uid = ?", emGroup.getGroupId(),getUid())
                    .executeSingle();
            Recently recently1 = new Recently();
            recently1.uid = getUid();
            recently1.groupId= emGroup.getGroupId();
            recently1.headUrl = "";
            recently1.userType = 3;
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
            recently1.date = dateFormat.format(new Date());
            recently1.realname = emGroup.getGroupName();
            long line = recently1.save();
            Tools.print("" + line);
            showMessage("成功创建群组");
            Bundle bundle = new Bundle();
            bundle.putString("groupId",emGroup.getGroupId());
            bundle.putInt("chatType", 2);
            Intent intent = new Intent(ChooseGroupMemberActivity.this, ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }
    /**
     * Resets both tab headers by hiding each one's second child and setting black text; callers
     * then highlight the selected tab.
     */
    private void clearTabStyle(){
        ll_patient.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);

        tv_patient.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
    }
}
