/*
 * Lets the user type an office name that is not in the list. The name goes back to the calling
 * screen with result code 8, "officeId" set to -1 and the trimmed name under "office".
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 其它科室：手动输入列表中没有的科室
 */
@EActivity(R.layout.other_office)
public class OtherOfficeActivity extends BaseActivity {

    @ViewById
    EditText et_other_office;

    @Click({R.id.tv_back, R.id.btn_verify})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_verify:
                String office = et_other_office.getText().toString().trim();
                // Blank or whitespace-only input keeps the screen open with a prompt, because trim
                // leaves an empty string.
                if (TextUtils.isEmpty(office)) {
                    showMessage("请输入科室名称");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("officeId", -1);
                bundle.putString("office", office);
                intent.putExtras(bundle);
                setResult(8, intent);

                // Hides the soft keyboard opened for the text field before the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_other_office.getWindowToken(), 0);
                finish();
                break;
        }
    }
}
