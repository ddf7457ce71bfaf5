/*
 * Shows reminder quick replies: the fixed texts from a string resource first, then the rows stored
 * in the local database. Tapping a row normally returns that row's text to the calling screen. The
 * edit button toggles the adapter's option flag. While the flag is set, a tap deletes a stored row
 * instead, and the back key only leaves edit mode. getData rebuilds the one shared list in place,
 * and it runs again after a deletion and whenever the add screen returns.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RemindQuickReply;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.RemindQuickReplyListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 提醒页面快速回复
 */
@EActivity(R.layout.remind_quick_reply_list)
public class RemindQuickReplyActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    TextView tv_add;

    @ViewById
    Button btn_edit;

    @ViewById
    ListView lv_reply;

    /**
     * Built-in reply texts from the remind_reply array; getData always puts them at the first
     * positions of list, marked as not deletable.
     */
    private String[] defaults = null;

    private RemindQuickReplyListViewAdapter adapter = null;

    /**
     * The adapter wraps this same instance, so getData clears and refills it instead of assigning
     * a new list.
     */
    private List<RemindQuickReply> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        // Loaded here because getData, run from init once the views are bound, loops over these
        // texts.
        defaults = this.getResources().getStringArray(R.array.remind_reply);
    }

    @AfterViews
    void init() {
        getData();
    }

    @ItemClick(R.id.lv_reply)
    void itemClick(int position) {
        // In edit mode, only rows read from the database carry deleteFlag true. With three
        // defaults, positions 0 to 2 just show the message, and position 3 is the first stored row
        // that can be deleted.
        if (adapter.isOptionFlag()) {
            RemindQuickReply remindQuickReply = list.get(position);
            if (remindQuickReply.deleteFlag) {
                remindQuickReply.delete();
                getData();
            } else {
                showMessage("系统回复不能删除");
            }
        } else {
            // Hands the chosen text back under the "content" key with RESULT_OK and closes the
            // screen.
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("content", list.get(position).messsage);
            data.putExtras(bundle);
            this.setResult(RESULT_OK, data);
            finish();
        }
    }

    private void getData() {
        // 获取默认数据
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        for (String msg : defaults) {
            RemindQuickReply model = new RemindQuickReply();
            model.messsage = msg;
            model.deleteFlag = false;
            list.add(model);
        }
        // 获取数据库数据
        List<RemindQuickReply> tempList = new Select().from(RemindQuickReply.class).execute();
        // Stored rows are appended after the fixed texts, so list positions past defaults.length
        // map to database rows.
        list.addAll(tempList);
        // The adapter is created on the first load only; later loads just notify it, since it
        // already holds this list.
        if (adapter == null) {
            adapter = new RemindQuickReplyListViewAdapter(this, R.layout.quick_reply_list_item, list);
            lv_reply.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听
     *
     * @param view
     */
    @Click({R.id.tv_back, R.id.btn_edit, R.id.tv_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_edit:
                // Flips edit mode and relabels the button; the notify redraws every row so the
                // adapter can show its current mode.
                boolean flag = adapter.isOptionFlag();
                if (flag) {
                    adapter.setOptionFlag(false);
                    btn_edit.setText("编辑");
                } else {
                    adapter.setOptionFlag(true);
                    btn_edit.setText("完成");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_add:
                Bundle bundle = new Bundle();
                // Opens the add screen with isFlag set to true; request code 1 is not checked when
                // the result comes back.
                bundle.putBoolean("isFlag", true);
                Intent intent = AddIllnessActivity_.intent(this).get().putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result, including a cancelled one, so a newly stored reply shows up.
        getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back turns edit mode off and consumes the key; otherwise the default
        // handling closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&adapter.isOptionFlag()) {
            boolean flag = adapter.isOptionFlag();
            if (flag) {
                adapter.setOptionFlag(false);
                btn_edit.setText("编辑");
            }
            adapter.notifyDataSetChanged();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }
}
