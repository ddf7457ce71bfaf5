/*
 * Lets the doctor tick any number of patients from a list fetched from the server, then returns
 * the ticked ones to the screen that started it. Once the views are bound, init gives the shared
 * list to the adapter, makes a row tap flip that patient's chosen flag, and starts getData. The
 * success callback of getData appends the server's patients to that same list and refreshes the
 * adapter. The confirm button walks the list, gathers the ticked patients' ids and names, and
 * finishes with RESULT_OK; the back button finishes without setting a result.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RemindPatientResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.PatientSelectListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 选择患者（可多选）
 */
@EActivity(R.layout.select_patient_lsit)
public class SelectPatientActivity extends BaseActivity {

    /**
     * Bound by the annotations before init runs, so nothing may use it earlier.
     */
    @ViewById
    ListView lv_selector_patient;

    private PatientSelectListViewAdapter adapter = null;
    /**
     * Shared by the adapter, the row listener, the confirm handler and the network callback. Rows
     * are changed in place so the adapter sees them, and nothing clears the list, so each getData
     * call appends.
     */
    private List<RemindPatient> list = new ArrayList<RemindPatient>();

    @AfterViews
    void init() {
        // The adapter holds this same list, so changing the list and calling notifyDataSetChanged
        // is enough to redraw it.
        adapter = new PatientSelectListViewAdapter(this, R.layout.patient_select_item, list);
        lv_selector_patient.setAdapter(adapter);
        lv_selector_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on the same row clears its tick again; the flag lives on the
                // patient object, which is what the confirm button reads.
                list.get(position).setChoose(!list.get(position).isChoose());
                adapter.notifyDataSetChanged();
            }
        });

        // Called only after the adapter exists, because the success callback calls
        // adapter.notifyDataSetChanged.
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_sure})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:
                // Ids and names are gathered in list order, so the two stay aligned.
                ArrayList<Integer> uids = new ArrayList<Integer>();
                StringBuilder names = new StringBuilder();
                for (RemindPatient p : list) {
                    if (p.isChoose()) {
                        uids.add(p.getUid());
                        // The separator goes in only when the builder already holds a name:
                        // ticking patients A and B gives "A、B", and a single patient gives just
                        // that name.
                        names.append(names.length() == 0 ? "" : "、").append(p.getRealname());
                    }
                }
                // With nothing ticked, a message is shown and the screen stays open with no result
                // set.
                if (uids.isEmpty()) {
                    showMessage("请选择患者");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the ids under "uids" and the joined names under "realname".
                bundle.putIntegerArrayList("uids", uids);
                bundle.putString("realname", names.toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/relationship/getFriends";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // The request carries the saved token and userType 1.
        params.put("token", getToken());
        params.put("userType", 1);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress indicator shows when the request starts; onFinish, which the client
                // calls after both success and failure, dismisses it.
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                // Decoded with the platform default charset.
                String data = new String(bytes);
                Tools.print(data);
                try {
                    RemindPatientResult result = Tools.getGson().fromJson(data, RemindPatientResult.class);
                    // Code 0 is success, and a null data field still refreshes the adapter without
                    // changing the list. Code 40001 goes to showExit, and every other code shows a
                    // retry message.
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // A reply Gson cannot parse, or an empty one that yields a null result, ends
                    // up here: the trace is printed and the list stays as it was, with no message
                    // to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure only shows a message, and the list keeps whatever it
                // had.
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }
}
