/*
 * Loads the doctor's VIP patients from the server, turns each name into pinyin, sorts by the first
 * pinyin letter and lists them under letter headers, with a side letter bar that jumps to a group.
 * init sets up the floating overlay and starts the request; on success the sorted list goes
 * through setAdapterPatient as a message to handlerAdapter, which builds ListAdapter and sets it
 * on the list. Building a ListAdapter refills the shared alphaIndexerPatient and sectionsPatient
 * fields, which LetterListViewPatientListener reads when a letter is touched. The overlay then
 * shows that letter until OverlayThread hides it 1.5 seconds later, and onDestroy removes the
 * overlay window. Tapping a row opens PatientFilesActivity_ with the patient's uid.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.VIPService;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.VIPServiceResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyLetterListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * VIP患者
 */
@EActivity(R.layout.vip_patient)
public class VIPPatientListActivity extends BaseActivity {

    //返回
    @ViewById
    TextView tv_back;

    //字母索引
    @ViewById
    MyLetterListView mlv_patient;
    //患者列表
    @ViewById
    ListView lv_vip_patient;

    /**
     * Replaced by each successful request; lvClick indexes it by row position, which lines up
     * because this same list object is handed to the adapter.
     */
    private List<VIPService> listPatient = null;
    /**
     * Large letter shown in its own window while the letter bar is touched; added in initOverlay
     * and removed in onDestroy.
     */
    private TextView overlay;
    /**
     * Maps a group letter to the row where that group starts; rebuilt by every ListAdapter
     * constructor.
     */
    private HashMap<String, Integer> alphaIndexerPatient;
    private BaseAdapter vipPatientAdapter;
    /**
     * Has one slot per row, but only the first row of each letter group gets a value: rows whose
     * letters are A, A, B give {"A", null, "B"}.
     */
    private String[] sectionsPatient;
    private boolean overFlag = false;
    /**
     * Sent as the request page and never changed, so every reload asks for the first page.
     */
    private int page = 1;
    private int pagesize = 1000; // the A-Z list shows every VIP patient (it has no load-more)
    private ListAdapter.TopViewHolder topViewHolder;

    @AfterViews
    void init() {
        overlayThread = new OverlayThread();
        initOverlay();

        getVIPPatient();

        alphaIndexerPatient = new HashMap<>();
        mlv_patient.setOnTouchingLetterChangedListener(new LetterListViewPatientListener());
    }

    @Click({R.id.tv_back})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 列表样式选择处理
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<VIPService> listPatient;
        final int VIEW_TYPE = 3;

        /**
         * Scans the already sorted list once and records, for each letter, the index of its first
         * row. For example, pinyin "li si", "liu liu", "wang wu" gives L at 0 and W at 2. The
         * boolean parameter is not read.
         */
        public ListAdapter(Context context, List<VIPService> listPatient, boolean is) {
            inflater = LayoutInflater.from(context);
            this.listPatient = listPatient;

            alphaIndexerPatient = new HashMap<String, Integer>();
            sectionsPatient = new String[listPatient.size()];

            for (int i = 0; i < listPatient.size(); i++) {
                String currentStr = getAlpha(listPatient.get(i).getPinyi());

                String previousStr = (i - 1) >= 0 ? getAlpha(listPatient.get(i - 1).getPinyi()) : " ";

                if (!previousStr.equals(currentStr)) {

                    String name = getAlpha(listPatient.get(i).getPinyi());
                    alphaIndexerPatient.put(name, i);
                    sectionsPatient[i] = name;
                }
            }

        }

        public int getCount() {
            return listPatient.size();
        }

        public Object getItem(int position) {
            return listPatient.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {

            return VIEW_TYPE;
        }

        /**
         * Rows are recycled through the ViewHolder tag, so each branch below must set the
         * visibility of every part it uses or a reused row keeps the state of its last patient.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final VIPService patient = listPatient.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
                viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                viewHolder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // ll_menu is expected to hold an ImageView as child 0 and a TextView as child 1; the
            // casts throw ClassCastException if that layout's order changes.
            if (patient.isChoose) {
                //显示处理方式
                viewHolder.ll_name.setVisibility(View.GONE);
                viewHolder.ll_menu.setVisibility(View.VISIBLE);
                viewHolder.alpha.setVisibility(View.GONE);

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), patient.picResId);
                ImageView img = (ImageView) (viewHolder.ll_menu.getChildAt(0));
                img.setImageBitmap(bitmap);

                TextView tv = ((TextView) (viewHolder.ll_menu.getChildAt(1)));
                tv.setText(patient.getRealname());
            } else {

                viewHolder.ll_menu.setVisibility(View.GONE);
                viewHolder.ll_name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(listPatient.get(position).getRealname());
                viewHolder.name.setTextColor(Color.BLACK);


                // Image errors are caught and logged so that one bad headUrl does not stop the row
                // from being drawn.
                try {
                    Tools.setImageRound(listPatient.get(position).getHeadUrl(), viewHolder.iv_logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String currentStr = getAlpha(listPatient.get(position).getPinyi());
                String previousStr;
                if ((position - 1) >= 0) {
                    previousStr = getAlpha(listPatient.get(position - 1).getPinyi());
                } else {
                    previousStr = " ";
                }
                // Uses the same previous-row comparison as the constructor, so a header appears
                // only at a group's first row: rows with letters L, L, W show headers at 0 and 2.
                if (!previousStr.equals(currentStr)) {
                    viewHolder.alpha.setVisibility(View.VISIBLE);
                    viewHolder.alpha.setText(currentStr);
                } else {
                    viewHolder.alpha.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
            LinearLayout ll_name;
            LinearLayout ll_menu;
            ImageView iv_logo;
        }

        private class ShViewHolder {
            EditText editText;
        }

        private class TopViewHolder {
            TextView alpha;
            TextView name;

        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so it runs on the main looper
     * and is allowed to set the adapter. Returning false also passes the message to the Handler's
     * own handleMessage, which is not overridden.
     */
    private Handler handlerAdapter = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    List<VIPService> listPatient = (List<VIPService>) message.obj;
                    vipPatientAdapter = new ListAdapter(VIPPatientListActivity.this, listPatient, true);
                    lv_vip_patient.setAdapter(vipPatientAdapter);
                    break;
            }
            return false;
        }
    });

    /**
     * VIP患者
     */
    private void getVIPPatient() {

        String url = "https://203.0.113.10:7959/api/relationship/getVipPatients";
        Tools.print(url);
        // The request sends the token, page and pagesize as form parameters.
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
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset.
                String response = new String(bytes);
                Tools.print(response);
                try {
                    VIPServiceResult result = Tools.getGson().fromJson(response, VIPServiceResult.class);
                    // Code 0 replaces listPatient with the new data; if the data is null the list
                    // is left empty and the adapter is not replaced. Code 40001 calls showExit,
                    // and any other code shows a retry message. Parse errors are only logged.
                    if (result.getCode() == 0) {
                        listPatient = new ArrayList<>();
                        if (result.getData() != null) {
                            listPatient.addAll(result.getData());

                            for (VIPService service : listPatient) {
                                // Prefixing "" means a null name is converted as the text "null"
                                // rather than passed on as null.
                                service.setPinyi(PinyinUtil.toPinyin(VIPPatientListActivity.this, "" + service.getRealname()));
                            }

                            // Only the first character of each pinyin is compared, so patients
                            // sharing a letter keep the server's order, because Collections.sort
                            // is stable. For example, "wang" against "li" gives 'w' - 'l' = 11,
                            // which places wang after li. A pair with an empty pinyin compares as
                            // equal.
                            Collections.sort(listPatient, new Comparator() {
                                public int compare(Object o1, Object o2) {
                                    int result = 0;
                                    VIPService p1 = (VIPService) o1;
                                    VIPService p2 = (VIPService) o2;
                                    if (p1.getPinyi().length() > 0 && p2.getPinyi().length() > 0) {
                                        char first = p1.getPinyi().substring(0, 1).charAt(0);
                                        char second = p2.getPinyi().trim().substring(0, 1).charAt(0);
                                        result = first - second;
                                    }
                                    return result;
                                }
                            });

                            setAdapterPatient(listPatient);

                        }

                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either onSuccess or onFailure, so the progress indicator is dismissed
                // in both cases.
                dismissProgress();
            }
        });
    }

    private void initOverlay() {

        // The overlay is added straight to the WindowManager as a translucent view that is neither
        // focusable nor touchable, so it floats over the activity without taking touches. It
        // starts INVISIBLE.
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.group_overlay, null);
        overlay.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        overFlag = true;
    }

    private class LetterListViewPatientListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no patients are ignored. The position found is the first row of its
            // group, so sectionsPatient[position] holds the letter.
            if (alphaIndexerPatient.get(s) != null) {
                int position = alphaIndexerPatient.get(s);
                lv_vip_patient.setSelection(position);
                overlay.setText(sectionsPatient[position]);
                overlay.setVisibility(View.VISIBLE);

                // Removing the pending hide before posting again keeps the overlay up until 1.5
                // seconds after the last letter change, however fast the finger moves.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);

            }
        }
    }

    /**
     * Runnables posted here, such as overlayThread, run directly and never reach this callback; it
     * reloads the patients only for sent messages, and only when Global.getWaitCount() is
     * non-null.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            WaitCount waitCount = Global.getWaitCount();
            if (waitCount != null) {

                getVIPPatient();
            }
            return false;
        }
    });

    private OverlayThread overlayThread;


    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The window is removed only while the overlay is still attached.
        if (overlay.getParent() != null)
            windowManager.removeView(overlay);
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }


    /**
     * Hands the list to handlerAdapter with what = 1, the only case it handles, so the adapter is
     * built on the handler's thread.
     */
    private void setAdapterPatient(List<VIPService> listS) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = listS;
        handlerAdapter.sendMessage(msg);
    }

    /**
     * Maps pinyin to a group letter. "-" gives "&" and a blank string gives "#". If the first
     * non-blank character is a letter it is returned in upper case, and anything else gives "#".
     * For example, " zhang" gives "Z" and "3abc" gives "#".
     */
    private String getAlpha(String str) {
        String alpha;
        if (str.equals("-")) {
            alpha = "&";
        } else if (str == null) {
            alpha = "#";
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

    @ItemClick(R.id.lv_vip_patient)
    void lvClick(int position) {

        // The uid is sent as a string together with isFlag set to true for PatientFilesActivity_.
        Bundle bundle = new Bundle();
        bundle.putString("uid", "" + listPatient.get(position).getUid());
        bundle.putBoolean("isFlag", true);

        Intent intent = PatientFilesActivity_.intent(this).get().putExtras(bundle);
        startActivity(intent);

    }
}
