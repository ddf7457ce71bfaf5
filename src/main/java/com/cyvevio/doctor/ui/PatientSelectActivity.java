/*
 * Shows a single-choice list of contacts loaded from the server and hands the chosen one back to
 * the screen that opened it. init() creates the empty list and the tap listener, then getData()
 * posts the token with userType 1. The response entries are appended, and the entry whose uid
 * equals the linkmanUid extra is marked as chosen. Each tap keeps the name and linkmanUid fields
 * in step with the current choice. btn_sure returns both values through setResult, while tv_back
 * closes the screen without setting a result.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.patient_select)
public class PatientSelectActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    Button btn_sure;

    @ViewById
    ListView lv_patient_select;

    /**
     * Starts empty, so confirming without any tap returns an empty realname together with whatever
     * linkmanUid the caller passed in.
     */
    private String name = "";

    /**
     * Injected from the launching intent and used to preselect the matching entry after loading.
     * Taps then overwrite it with the tapped uid, or with -1 when the choice is cleared.
     */
    @Extra
    int linkmanUid;

    public static Map<Integer, Boolean> isSelected;

    private PatientSelectListViewAdapter adapter = null;

    /**
     * The same instance is given to the adapter, so appends and choose flags become visible after
     * notifyDataSetChanged().
     */
    private List<RemindPatient> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        // Must exist before getData's callback appends to it and before any tap reads it.
        list = new ArrayList<>();
        lv_patient_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old flag is read before every entry is cleared, so a tap on the chosen row
                // deselects it. For example, with row 2 chosen, tapping row 2 gives flag true and
                // leaves every row unchosen, with name "" and uid -1. Tapping row 3 instead moves
                // the single choice there.
                boolean flag = list.get(position).isChoose();
                for (RemindPatient p : list) {
                    p.setChoose(false);
                }
                list.get(position).setChoose(!flag);
                // Rows can only be tapped once the adapter is set, so adapter is non-null here.
                adapter.notifyDataSetChanged();
                if (flag) {
                    name = "";
                    linkmanUid = -1;
                } else {
                    name = list.get(position).getRealname();
                    linkmanUid = list.get(position).getUid();
                }
            }
        });

        getData();
    }

    /**
     * 监听事件
     */
    @Click({R.id.tv_back, R.id.btn_sure})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:
                // The caller reads the results under the keys realname and linkmanUid.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("realname", name);
                bundle.putInt("linkmanUid", linkmanUid);
                intent.putExtras(bundle);
                setResult(2, intent);
                finish();
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/relationship/getFriends";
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
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    RemindPatientResult result = Tools.getGson()
                            .fromJson(data, RemindPatientResult.class);
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            // Appends to whatever list already holds, and a null data field leaves
                            // it unchanged.
                            list.addAll(result.getData());
                        }
                        // Marks every entry whose uid equals linkmanUid, so duplicate uids would
                        // all show as chosen.
                        for (RemindPatient p : list) {
                            if (p.getUid() == linkmanUid) {
                                p.setChoose(true);
                            }
                        }
                        // The first successful response creates and attaches the adapter; later
                        // ones only refresh it.
                        if (adapter == null) {
                            adapter = new PatientSelectListViewAdapter(PatientSelectActivity.this,
                                    R.layout.patient_select_item, list);
                            lv_patient_select.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
                        // Result code 40001 calls showExit(), and any other nonzero code shows a
                        // retry message. A parse exception is only printed, and onFinish still
                        // closes the progress dialog.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes,
                                  Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure, so the dialog opened in onStart is
                // dismissed in both cases.
                dismissProgress();
            }
        });
    }
}
