/*
 * Shows a list of patients fetched from the server and, when one is tapped, opens
 * RemindMatterActivity_ for that patient. init builds the adapter over an empty list and then
 * calls getData, whose async POST appends the returned patients to that same list and refreshes
 * the adapter. The chosen patient's uid goes to the next screen with request code 1. If that
 * screen returns data flagged isRefresh, this activity hands the same intent back to its own
 * caller as result code 1 and closes, so a refresh request passes up the chain.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindPatient;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RemindPatientResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.AddRemindPatientListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.add_remind_patient_list)
public class AddRemindPatientActivity extends BaseActivity {
    /**
     * uid表示由上一个界面传递过来的参数
     */
    @Extra
    int uid;
    @ViewById
    TextView tv_back;
    @ViewById
    ListView lv_add_remind_patient;
    /**
     * 搜索按钮
     */
    @ViewById
    ImageView iv_search;
    public static Map<Integer,Boolean> isSelected;
    /**
     * Created in init before the request is sent, so the success callback normally takes the
     * notifyDataSetChanged branch rather than building a new adapter.
     */
    private AddRemindPatientListViewAdapter adapter = null;
    /**
     * Same list object given to the adapter; getData appends to it rather than replacing it.
     */
    private List<RemindPatient> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void init() {
        list = new ArrayList<>();
        adapter = new AddRemindPatientListViewAdapter(this, R.layout.add_remind_patient_list_item, list);
        lv_add_remind_patient.setAdapter(adapter);
        lv_add_remind_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every patient's chosen flag before setting the tapped one leaves at
                // most one patient marked; for example, tapping position 2 after position 0
                // unmarks 0 and marks 2.
                for(RemindPatient info : list){
                    info.setChoose(false);
                }
                list.get(position).setChoose(true);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(AddRemindPatientActivity.this,RemindMatterActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putInt("uid", list.get(position).getUid());
                // isModify true is sent along with the patient's uid for the remind screen to
                // read.
                bundle.putBoolean("isModify",true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        getData();
    }


    @Click({R.id.tv_back, R.id.tv_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token with userType 1; onStart shows a progress dialog and onFinish dismisses it
     * whether the request succeeded or failed.
     */
    private void getData() {
        String url = "https://203.0.113.1:7959/api/relationship/getFriends";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("userType", 1);
        Tools.print(params);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Tools.print(result);
                try {
                    RemindPatientResult data = Tools.getGson().fromJson(result, RemindPatientResult.class);
                    // Code 0 is success, 40001 triggers showExit, and any other code shows a
                    // failure message; a null data list on success still refreshes the adapter
                    // without adding rows.
                    if (data.getCode() == 0) {
                        if (data.getData() != null) {
                            list.addAll(data.getData());
                        }
                        if (adapter == null) {
                            adapter = new AddRemindPatientListViewAdapter(AddRemindPatientActivity.this, R.layout.remind_patient_list_item, list);
                            lv_add_remind_patient.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (data.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is only logged, so the user sees the list
                    // unchanged and gets no message.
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
                dismissProgress();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not compared here; any returned intent whose extras hold isRefresh
        // true is forwarded as result code 1 and this screen closes.
        if(data != null && data.getExtras().getBoolean("isRefresh") ){
            setResult(1 ,data);
            finish();
        }
    }
}
