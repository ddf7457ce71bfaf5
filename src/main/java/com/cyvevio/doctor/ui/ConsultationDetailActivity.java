/*
 * Shows one consultation invite whose details arrive as intent extras, marks it read on the server
 * as soon as the views are bound, and lets the doctor accept it or decline it with an optional
 * short reason. init fills the views and fires changeRead; the click handler sends an accept to
 * send(1) and a decline, after the reason-length check, to send(2). Both network callbacks end in
 * setResultData, which writes position, readStatus and, after a successful dispose, the new status
 * into the result intent. The tag field set in send's onSuccess is what lets onFinish close the
 * screen, and only after a successful dispose.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ReservationResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

@EActivity(R.layout.consultation_detail)
public class ConsultationDetailActivity extends BaseActivity {
	
	@ViewById
	TextView tv_back;
	@ViewById
	TextView tv_name;
	@ViewById
	TextView tv_patient;
	@ViewById
	TextView tv_time;
	@ViewById
	TextView tv_content;
	@ViewById
	TextView tv_status;
	@ViewById
	EditText et_why;
	@ViewById
	ImageView iv_head;
	@ViewById
	Button btn_ok;
	@ViewById
	Button btn_cancel;
	@ViewById
	Button btn_send;
	@ViewById
	LinearLayout ll_cancel;
	@Extra
	String doctor;
	@Extra
	String patient;
	@Extra
	String date;
	@Extra
	String time;
	@Extra
	String headUrl;
	@Extra
	int doctorInviteId;
	@Extra
	int status;
	@Extra
	int position;
	
	/**
	 * Set true only when the dispose request returns code 0; send's onFinish reads it to decide
	 * whether to leave the screen.
	 */
	private boolean tag = false;
	/**
	 * Stays 0 until the read-status update succeeds, then becomes 1, so every later result intent
	 * reports the invite as read.
	 */
	private int readStatus =0;

	@AfterViews
	void init() {
		tv_name.setText(doctor);
		tv_patient.setText(patient);		
		Tools.setImageRound(headUrl, iv_head);
		tv_time.setText(date+" "+time);
		// Runs on every open, including invites that were already accepted or declined.
		changeRead(doctorInviteId);
		// Status 0 means the invite is still pending; any other value shows a fixed label (1 picks
		// one text, every other nonzero value the other) and hides both answer buttons.
		if (status != 0) {
			tv_status.setVisibility(View.VISIBLE);
			tv_status.setText(status==1?"已确认":"已婉拒");
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
		}
	}
	@Click({R.id.tv_back,R.id.btn_send,R.id.btn_cancel,R.id.btn_ok})
	void click(View v){
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			// The reason is checked before the decline is sent as status 2.
			if (check()) {
				send(2);
			}
			break;
		case R.id.btn_cancel:
			// This button only toggles the reason panel and swaps its own label; no request is
			// made until the send button is pressed.
			if (ll_cancel.getVisibility()==View.GONE) {
				ll_cancel.setVisibility(View.VISIBLE);
				btn_cancel.setText("取消婉拒");
			} else {
				ll_cancel.setVisibility(View.GONE);
				btn_cancel.setText("婉拒");
			}
			break;
		case R.id.btn_ok:
			send(1);
			break;
		}
	}
	
	private boolean check(){
		boolean valid = true;
		String why = et_why.getText().toString().trim();
		// Length is counted after trimming, so 16 characters are rejected while an empty reason
		// passes.
		if (why.length()>15) {
			valid = false;
			showMessage("字数不能超过15个字");
		}
		return valid;
	}
	
	/**
	 * The parameter hides the status field: 1 means accept, 2 means decline.
	 */
	private void send(final int status) {
		String url = "https://203.0.113.10:7959/api/invite/dispose";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding(HTTP.UTF_8);
		params.put("doctorInviteId", doctorInviteId);
		params.put("token", getToken());
		params.put("status", status);
		// The reason is posted only with a decline.
		if (status==2) {
			params.put("rejectNote", et_why.getText().toString().trim());
		}
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Reset at the start of each request so an earlier success cannot close the screen
				// after a later failure.
				tag = false;
				showProgress("正在发送");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				String response = new String(bytes);				
				Tools.print(response);
				try {
					ReservationResult result = Tools.getGson().fromJson(response, ReservationResult.class);
					// Code 0 lowers the cached workbench invite count when that data exists; 40001
					// sends the user to showExit; any other code shows the server's message.
					if (result.getCode()==0) {
						GetWorkBenchData data = Global.getGetWorkBenchData();
						if (data!=null) {
							data.inviteCountMinus();
						}
						if (status==2) {
							showMessage("发送成功");
						} else {
							showMessage("确认会诊成功");
						}						
						tag = true;
					} else if (result.getCode()==40001){
						showExit();
					}else {
						showMessage(result.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] bytes,
					Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Closing happens here, after the progress dialog is dismissed; passing true adds
				// the new status to the result.
				if (tag) {					
					setResultData(true, status);
					finish();
				}
			}
		});
	}
	
	/**
	 * Posts the invite id to mark it read; the response only changes readStatus and the result
	 * intent.
	 */
	private void changeRead(int doctorInviteId){
		String url = "https://203.0.113.10:7959/api/invite/updateReadStatus";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding(HTTP.UTF_8);
		params.put("doctorInviteId", doctorInviteId);
		params.put("token", getToken());
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				String response = new String(bytes);
				Tools.print(response);
				try {
					BaseResult result = Tools.getGson().fromJson(response, BaseResult.class);
					if (result.getCode()==0) {
						// Records the read state right away with no status key, so the caller
						// learns of it even if the user just goes back.
						readStatus = 1;	
						setResultData(false, -1);
					} else if (result.getCode()==40001){
						showExit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int code, Header[] headers, byte[] bytes,Throwable throwable) {
			}
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}
		});
	}
	
	/**
	 * Each call replaces the previous result, so the last call wins; after a dispose the intent
	 * carries position, readStatus 1 and status. The result code is
	 * ConsultationActivity.READ_FLAG, not RESULT_OK.
	 */
	private void setResultData(boolean tag,int status){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putInt("readStatus", readStatus);
		if (tag) {
			bundle.putInt("status", status);
		}
		intent.putExtras(bundle);
		setResult(ConsultationActivity.READ_FLAG,intent);
	}
}
