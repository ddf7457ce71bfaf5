/*
 * Lists decline quick replies: built-in entries from a string-array resource come first, then rows
 * saved in the local ActiveAndroid table, all held in one list shared with the adapter. Tapping an
 * entry either returns its text to the caller or, in edit mode, deletes it. The edit button and
 * the back key switch that mode through the adapter's option flag. Returning from the add screen
 * reloads the list.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.DeclinedQuickReply;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.DeclinedQuickReplayListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.declined_quick_reply_list)
public class DeclinedQuickReplyActivity extends BaseActivity {

    @ViewById
    TextView tv_back, tv_add;
    @ViewById
    ListView lv_reply;
    @ViewById
    Button btn_edit;

    /**
     * Filled in onCreate; getData loops over it, so it must be loaded before init runs.
     */
    private String[] defaults = null;

    private DeclinedQuickReplayListViewAdapter adapter = null;
    private List<DeclinedQuickReply> list = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
        defaults = getResources().getStringArray(R.array.declined_reply);
    }


    @AfterViews
    void init() {
        getData();
    }


    @ItemClick(R.id.lv_reply)
    void itemClick(int position) {
        // In edit mode only database rows, which keep their stored deleteFlag, can be removed;
        // built-in entries are created with deleteFlag false and only trigger a message.
        if (adapter.isOptionFlag()) {
            DeclinedQuickReply declinedQuickReply = list.get(position);
            if (declinedQuickReply.deleteFlag) {
                declinedQuickReply.delete();
                getData();
            } else {
                showMessage("系统回复不能删除");
            }
        } else {
            // Outside edit mode the chosen text goes back to the caller as the "content" extra
            // with RESULT_OK, and the screen closes.
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("content", list.get(position).messsage);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    }


    /**
     * Refills the same list object in place, so the adapter, created once with that list, only
     * needs notifyDataSetChanged. With 3 resource strings and 2 saved rows the list holds 5 items,
     * positions 0 to 2 being the built-in ones.
     */
    private void getData() {
        if (list == null) {
            list = new ArrayList<DeclinedQuickReply>();
        } else {
            list.clear();
        }

        for (String d : defaults) {
            DeclinedQuickReply defaultReplay = new DeclinedQuickReply();
            defaultReplay.messsage = d;
            defaultReplay.deleteFlag = false;
            list.add(defaultReplay);
        }
        List<DeclinedQuickReply> templist = new Select().from(DeclinedQuickReply.class).execute();
        list.addAll(templist);
        if (adapter == null) {
            adapter = new DeclinedQuickReplayListViewAdapter(this, R.layout.quick_reply_list_item, list);
            lv_reply.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Click({R.id.tv_back, R.id.btn_edit, R.id.tv_add})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_edit:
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
                bundle.putBoolean("isModify",true);
                // Opens the add screen with isModify set; request code 1 is not checked when the
                // result comes back.
                Intent intent = AddIllnessActivity_.intent(this).get().putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so a cancelled add just redraws the same
        // entries.
        getData();
    }

    // Back key leaves edit mode first instead of closing the screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && adapter.isOptionFlag()) {
            boolean flag = adapter.isOptionFlag();
            if (flag) {
                adapter.setOptionFlag(false);
                btn_edit.setText("编辑");
            }
            adapter.notifyDataSetChanged();
        } else {
            // Other keys, and back outside edit mode, get the default handling, which closes the
            // screen.
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
}
