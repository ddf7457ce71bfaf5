/*
 * Offers canned replies from a list built from the string array R.array.reply followed by every
 * QuickReply row stored through ActiveAndroid. In normal mode, tapping a row returns its text
 * under content with RESULT_OK. btn_edit toggles the adapter's option flag, and in that mode
 * tapping deletes stored rows but refuses built-in ones. tv_add opens AddIllnessActivity_ for a
 * result, and any return reloads the list.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.QuickReply;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.QuickReplyListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.quick_reply_list)
public class QuickReplyActivity extends BaseActivity {
	@ViewById
	TextView tv_back;
	@ViewById
	Button btn_edit;
	@ViewById
	ListView lv_reply;
	@ViewById
	TextView tv_add;

	private String[] defaults = null;
	private QuickReplyListViewAdapter adapter = null;
	private List<QuickReply> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// defaults must be loaded here, before the @AfterViews init() calls getData(), which loops
		// over it.
		defaults = getResources().getStringArray(R.array.reply);
	}

	@AfterViews
	void init() {
		getData();
	}

	@ItemClick(R.id.lv_reply)
	void itemClick(int position) {
		if(adapter.isOptionFlag()) {
			QuickReply quickReply = list.get(position);
			// Built-in entries carry deleteFlag false, so only rows read from the database can be
			// deleted.
			if(quickReply.deleteFlag) {
				quickReply.delete();
				getData();
			} else {
				showMessage("系统回复不能删除");
			}
		} else {
			//返回内容
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("content", list.get(position).messsage);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Rebuilds the same list instance so the adapter, which holds that reference, sees the change
	 * on notifyDataSetChanged(). With 3 defaults and 2 saved rows the list holds 5 items, and
	 * positions 0 to 2 are the built-in ones that cannot be deleted.
	 */
	private void getData() {
		if (list == null) {
			list = new ArrayList<QuickReply>();
		} else {
			list.clear();
		}
		for (String s : defaults) {
			QuickReply info = new QuickReply();
			info.messsage = s;
			info.deleteFlag = false;
			list.add(info);
		}

		List<QuickReply> saved = new Select().from(QuickReply.class).execute();
		list.addAll(saved);

		// 设置数据
		if (adapter == null) {
			adapter = new QuickReplyListViewAdapter(this, R.layout.quick_reply_list_item, list);
			lv_reply.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Click({ R.id.tv_back, R.id.btn_edit, R.id.tv_add })
	void click(View v) {
		switch (v.getId()) {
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
			AddIllnessActivity_.intent(QuickReplyActivity.this).startForResult(1);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode Back only leaves edit mode and returns true, so the activity stays open.
		// Otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isOptionFlag()) {
			boolean flag = adapter.isOptionFlag();
			if (flag) {
				adapter.setOptionFlag(false);
				btn_edit.setText("编辑");
			}
			adapter.notifyDataSetChanged();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
