/*
 * Lets the user type a quick reply and store it locally as one of three reply kinds, chosen by two
 * boolean extras passed in the launching intent. Tapping save trims the text and refuses it if
 * empty. Otherwise it builds the matching entity and calls save(), closing the screen only when
 * save() returns a positive value. Tapping back just closes the screen.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.DeclinedQuickReply;
import cn.britenor.android.library.movingdoctor.entity.QuickReply;
import cn.britenor.android.library.movingdoctor.entity.RemindQuickReply;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 添加快速回复内容activity
 */
@EActivity(R.layout.add_illness)
public class AddIllnessActivity extends BaseActivity {
    /**
     * 为true时保存为复诊提醒回复
     */
    @Extra
    boolean isFlag;
    /**
     * 为true时保存为患者拒绝提示语
     */
    @Extra
    boolean isModify;
    @ViewById
    EditText et_reply;
    @ViewById
    Button btn_save;
    @ViewById
    TextView tv_back;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init(){
    }

    /**
     * One handler serves both the back text and the save button, branching on the id of the tapped
     * view.
     */
    @Click({R.id.tv_back, R.id.btn_save})
    void click(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                // Trimming first means input made only of spaces counts as empty, so it is refused
                // with a message and the screen stays open.
                String str = et_reply.getText().toString().trim();
                if(TextUtils.isEmpty(str)){
                    showMessage("回复内容不能为空");
                }else{
                    // isModify is tested before isFlag, so when both extras are true the text is
                    // saved as a declined reply; with both false it falls through to a plain
                    // QuickReply.
                    if(isModify){
                        DeclinedQuickReply  reply = new DeclinedQuickReply();
                        reply.deleteFlag = true;
                        reply.messsage = str;
                        // A positive return from save() is treated as success; zero or a negative
                        // value shows a retry message and leaves the typed text in place so the
                        // user can try again.
                        long flag = reply.save();
                        if(flag > 0){
                            showMessage("保存成功");
                            finish();
                        }else {
                            showMessage("保存失败，请重试");
                        }
                    }else if(isFlag){
                        RemindQuickReply  reply = new RemindQuickReply();
                        reply.deleteFlag = true;
                        reply.messsage = str;
                        long flag = reply.save();
                        if(flag > 0){
                            showMessage("保存成功");
                            finish();
                        }else {
                            showMessage("保存失败，请重试");
                        }
                    }else{
                        QuickReply reply = new QuickReply();
                        reply.deleteFlag = true;
                        reply.messsage = str;
                        long flag = reply.save();
                        if(flag > 0){
                            showMessage("保存成功");
                            finish();
                        }else {
                            showMessage("保存失败，请重试");
                        }
                    }
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
