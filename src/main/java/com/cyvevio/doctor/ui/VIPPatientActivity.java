/*
 * Shows a fixed list of seven sample VIP patients built in init, each paired by index with one of
 * the seven drawables in logo, through VIPPatientListViewAdapter. Tapping a row opens
 * VIPOrderActivity_ with that row's drawable id and name. The back view closes the screen and the
 * charge view opens ComboActivity_. The adapter reports accept and decline through the Option
 * callbacks this activity implements, and each of them only shows a message.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.VIPPatient;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.VIPPatientListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * VIP患者
 */
@EActivity(R.layout.vip_patient_list)
public class VIPPatientActivity extends BaseActivity implements VIPPatientListViewAdapter.Option {

    //返回
    @ViewById
    TextView tv_back;

    @ViewById
    LinearLayout ll_vip_charge;

    @ViewById
    ListView lv_vip_patient;

    private VIPPatientListViewAdapter adapter = null;

    private List<VIPPatient> list = null;

    /**
     * Seven drawable ids, read by init at indices 0 to 6, one per sample patient; an eighth sample
     * patient would need an eighth entry here or logo[7] throws ArrayIndexOutOfBoundsException.
     */
    private final int[] logo = {R.drawable.pic_01, R.drawable.pic_02, R.drawable.pic_03, R.drawable.pic_04, R.drawable.pic_05, R.drawable.pic_06, R.drawable.pic_07};

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
        list = new ArrayList<>();
        VIPPatient patient = new VIPPatient();
        patient.setBitmap(logo[0]);
        patient.setRealname("张三");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[1]);
        patient.setRealname("李四");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[2]);
        patient.setRealname("王五");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[3]);
        patient.setRealname("刘六");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[4]);
        patient.setRealname("陈七");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[5]);
        patient.setRealname("杨八");
        list.add(patient);

        patient = new VIPPatient();
        patient.setBitmap(logo[6]);
        patient.setRealname("周九");
        list.add(patient);

        // The activity is passed both as the Context and as the Option listener, which routes the
        // adapter's accept and decline calls to the methods below.
        adapter = new VIPPatientListViewAdapter(this, R.layout.vip_patient_list_item, list, this);

        lv_vip_patient.setAdapter(adapter);
        lv_vip_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(VIPPatientActivity.this, VIPOrderActivity_.class);
                Bundle bundle = new Bundle();
                // The drawable resource id is sent as an int under the "headUrl" key; position
                // indexes list directly because the adapter was built from this same list.
                bundle.putInt("headUrl", list.get(position).getBitmap());
                bundle.putString("realname", list.get(position).getRealname());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * The empty view is added to the list's parent and registered with setEmptyView, so it shows
     * only while the adapter has zero rows; lv_vip_patient must already be bound and have a
     * ViewGroup parent.
     */
    private void initEmptyList() {
        View lyEmpty = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
        TextView textView = (TextView) lyEmpty.findViewById(R.id.tv_empty);
        textView.setText("当前没有VIP患者" + "\n");
        ViewGroup parent = (ViewGroup) lv_vip_patient.getParent();
        parent.addView(lyEmpty);
        lv_vip_patient.setEmptyView(lyEmpty);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Click({R.id.tv_back, R.id.ll_vip_charge})
    void click(View view) {
        // Views with any other id fall through and nothing happens.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_vip_charge:

                ComboActivity_.intent(this).start();
                break;
        }
    }

    @Override
    public void accept(int position) {

        // The position argument is not used; only a message is shown.
        this.showMessage("接受");
    }

    @Override
    public void decline(int position) {

        showMessage("拒绝");
    }
}
