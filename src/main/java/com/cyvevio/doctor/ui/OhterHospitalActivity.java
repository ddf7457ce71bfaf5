/*
 * Collects a typed hospital name and hands it back to the calling screen as an activity result.
 * Verify trims the input and rejects an empty name with a message. Otherwise it returns result
 * code 7 with hospitalId -1 and the name, hides the keyboard and finishes. Back finishes without
 * setting a result.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.other_hospital)
public class OhterHospitalActivity extends BaseActivity {

    @ViewById
    TextView tv_back;
    @ViewById
    EditText et_other_hospital;
    @ViewById
    Button btn_verify;

    /**
     * Holds the trimmed input; check writes it and click reads it, so check must run first.
     */
    private String hospital = "";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @AfterViews
    void init() {
    }

    @Click({R.id.tv_back, R.id.btn_verify})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_verify:
                if (check()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("hospitalId", -1);
                    bundle.putString("hospitalName", hospital);
                    intent.putExtras(bundle);
                    setResult(7, intent);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only if it is accepting text, using the edit text's
                    // window token, before the screen finishes.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(et_other_hospital.getWindowToken(), 0);
                    }
                    finish();
                }
                break;
        }
    }

    private boolean check() {
        hospital = et_other_hospital.getText().toString().trim();
        // Input of only spaces trims to empty and is rejected like no input.
        if (TextUtils.isEmpty(hospital)) {
            showMessage("请输入医院名称");
            return false;
        }
        return true;
    }
}
