/*
 * Reuses the patient request screen with its own layout. It passes 2 as the ftype and lowers the
 * recommendation count in WaitCount when the base screen calls countDown.
 */
package com.cyvevio.doctor.ui;

import cn.britenor.android.library.movingdoctor.entity.WaitCount;

import com.cyvevio.doctor.R;

import org.androidannotations.annotations.EActivity;

/**
 * 同行推荐患者：其他医生推荐给我、等待我确认的患者
 */
@EActivity(R.layout.peer_recommend_patient_list)
public class PeerRecommendPatientActivity extends PatientRequestActivity {

    @Override
    protected int getFtype() {
        return 2;
    }

    @Override
    protected void countDown(WaitCount waitCount) {
        waitCount.recommendCount--;
    }
}
