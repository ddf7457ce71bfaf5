/*
 * Builds a two-tab picker for a group chat, with a peer list and a patient list, each inflated
 * from its own layout. Both tabs are handed to ViewPagerIndicatorView as name/view maps. Both
 * lists show the same in-memory rows, seven name/logo entries built in init() from the parallel
 * arrays, through one shared MyAdapter. init() relies on viewList being non-null, which onCreate
 * ensures. Back closes the screen, and confirm opens ChatActivity.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.widget.ViewPagerIndicatorView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.group_chat)
public class GroupChatActivity extends BaseActivity {
    /**
     * Tab descriptors, each map holding "name" for the tab title and "view" for the page, added
     * peer first and then patient.
     */
    private List<Map<String, Object>> viewList = null;
    private List<Map<String, Object>> contents = null;
    private ListView lv_peer = null;
    private ListView lv_patient = null;
    @ViewById
    ViewPagerIndicatorView indicate_view;
    @ViewById
    Button btn_sure;
    @ViewById
    TextView tv_back;
    private LinearLayout ll_new_patient, ll_new_patient2;
    /**
     * Rows read by MyAdapter; each map holds "name" as a String and "logo" as a drawable resource
     * id.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Parallel to name: entry i of each array forms row i.
     */
    private final int[] logo = {R.drawable.pic_01, R.drawable.pic_02, R.drawable.pic_03, R.drawable.pic_04, R.drawable.pic_05, R.drawable.pic_06, R.drawable.pic_07};
    private final String[] name = {"张三", "李四", "王五", "孙六", "周七", "吴八", "郑九"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void init() {
        // Builds the tabs and rows only while viewList is empty, so a repeated init() adds no
        // second set of pages or rows.
        if (viewList.size() == 0) {
            View peerView = LayoutInflater.from(this).inflate(R.layout.peer_list, null);
            View patientView = LayoutInflater.from(this).inflate(R.layout.patient_list, null);
            lv_peer = (ListView) peerView.findViewById(R.id.lv_peer);
            ll_new_patient = (LinearLayout) patientView.findViewById(R.id.ll_new_patient);
            ll_new_patient2 = (LinearLayout) patientView.findViewById(R.id.ll_new_patient2);
            lv_patient = (ListView) patientView.findViewById(R.id.lv_patient);
            // 生成动态数组，加入数据

            for (int i = 0; i < name.length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", name[i]);
                // i % 7 keeps the index inside the seven logos; with seven names it equals i.
                map.put("logo", logo[i % 7]);
                list.add(map);
            }

            MyAdapter myAdapter = new MyAdapter(this);
            lv_peer.setAdapter(myAdapter);
            // The same adapter instance backs both lists, so both show the same seven rows.
            lv_patient.setAdapter(myAdapter);

            Map<String,Object> mapPeer=new HashMap<>();
            mapPeer.put("name",getString(R.string.tv_peer));
            mapPeer.put("view",peerView);
            viewList.add(mapPeer);

            Map<String,Object> mapPatient=new HashMap<>();
            mapPatient.put("name",getString(R.string.tv_patient));
            mapPatient.put("view",patientView);
            viewList.add(mapPatient);

            // Called once, after both descriptors are in place.
            indicate_view.setupLayout(viewList);
        }
    }


    @Click({R.id.tv_back, R.id.btn_sure})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:
                ChatActivity_.intent(this).start();
                break;
        }
    }

    // 自定义适配器
    class MyAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mLInflater;

        public MyAdapter(Context context) {
            mContext = context;
            mLInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            // Returns 0 if list is null, otherwise its size, which is 7 after init().
            return (list == null) ? 0 : list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        // 显示数据
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;//ViewHolder内部类，对控件的实例进行缓存
            // Inflates only when no recycled row is passed in; the holder stored in the tag saves
            // the findViewById calls on later reuse.
            if (convertView == null) {
                convertView = mLInflater.inflate(
                        R.layout.group_peer_list_item, null);
                holder = new ViewHolder();
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_peer_pic);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_peer);
                holder.cb_selector = (CheckBox) convertView.findViewById(R.id.cb_selector);
                //将holder绑定到convertView
                convertView.setTag(holder);
            } else {//如果缓存convertView不为空，则直接通过ViewHolder取回各个子控件的实例
                holder = (ViewHolder) convertView.getTag();
            }
            // The logo comes back as an Object, so it is concatenated with "" and parsed to
            // recover the int resource id, e.g. the Integer for pic_01 becomes its decimal string
            // and then the same int again.
            holder.iv_logo.setImageResource(Integer
                    .parseInt(list.get(position).get("logo") + ""));
            // Concatenating with "" turns a missing name into the text "null" instead of throwing.
            holder.tv_title.setText(list.get(position).get("name") + "");
            return convertView;
        }
    }

    //内部类
    class ViewHolder {
        /**
         * Child views of one row, looked up once when the row is inflated and reused whenever that
         * row is recycled.
         */
        ImageView iv_logo;
        TextView tv_title;
        CheckBox cb_selector;
    }
}
