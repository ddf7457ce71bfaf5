/*
 * Lets the user write and post an article. The send button runs check(), which copies both fields
 * into title and content, and send() posts them with the token only when that check passes. On
 * code 0 the new article id, title and content go back to the caller with result code 1 and the
 * activity closes. Code 40001 calls showExit() and other codes show the server message.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.HealthResult;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.publish_article)
public class PublishArticleActivity extends BaseActivity {
	@ViewById
	TextView tv_back;
	@ViewById
	EditText et_title;
	@ViewById
	EditText et_content;
	@ViewById
	Button btn_send;
	private String title;
	private String content;
	
	@AfterViews
	void init() {
		
	}
	
	@Click({ R.id.tv_back, R.id.btn_send })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			if(check()) {
				send();
			}
			break;
		}
	}
	
	/**
	 * Reads both EditTexts into the fields that send() uses later, so it must run first. A
	 * 31-character title fails with the length message. An empty title with some content passes,
	 * while empty content fails.
	 */
	private boolean check() {
		boolean flag = false;
		title = et_title.getText().toString();
		content = et_content.getText().toString();
		if(title.length() > 30) {
			showMessage("标题字数为30字之内");
		} else if(TextUtils.isEmpty(content)) {
			showMessage("请输入内容");
		} else {
			flag = true;
		}
		return flag;
	}
	
	//发表
	private void send() {
		String url = "https://203.0.113.1:7959/api/health/publishArticle";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("title", title);
		params.put("contents", content);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在发表");
			}
			
			@Override
			public void onSuccess(int paramInt, Header[] paramArrayOfHeader,
					byte[] paramArrayOfByte) {
				String json = new String(paramArrayOfByte);
				Tools.print(json);
				try {
					HealthResult result = Tools.getGson().fromJson(json, HealthResult.class);
					if(result.getCode() == 0) {
						showMessage("发表成功");
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						// The key is spelled healthArticledId, so the caller must read that exact
						// key.
						bundle.putInt("healthArticledId", result.getData().getHealthArticleId());
						bundle.putString("title", title);
						// title and content are the values captured by check() at click time, not
						// re-read from the fields.
						bundle.putString("content", content);
						data.putExtras(bundle);
						setResult(1, data);
						finish();
					} else if(result.getCode() == 40001){
						showExit();
					} else {
						showMessage(result.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int paramInt, Header[] paramArrayOfHeader,
					byte[] paramArrayOfByte, Throwable paramThrowable) {
				// A network failure only shows a retry message, and the activity stays open with
				// the typed text intact.
				showMessage("请求失败，请重试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}
		});
	}
}
