/*
 * Reuses the patient request screen with its own layout. It passes user type 2 and lowers the
 * doctor count in WaitCount when the base screen calls countDown.
 */
package com.cyvevio.doctor.ui;

import cn.britenor.android.library.movingdoctor.entity.WaitCount;

import com.cyvevio.doctor.R;

import org.androidannotations.annotations.EActivity;

/**
 * 同行申请：等待我确认的医生好友申请
 */
@EActivity(R.layout.peer_request)
public class PeerRequestActivity extends PatientRequestActivity {

    @Override
    protected int getUserType() {
        return 2;
    }

    @Override
    protected void countDown(WaitCount waitCount) {
        waitCount.doctorCount--;
    }
}
