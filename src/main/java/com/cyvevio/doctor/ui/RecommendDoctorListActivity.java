/*
 * Lets a doctor pick one friend to recommend for a reservation. init() fetches the friend list
 * (userType 2) into list, and tapping a row stores its uid in recommendUid and marks only that row
 * as chosen. btn_sure then posts friendUid, reservationId, recommendUid and the token. When the
 * server answers code 0, onFinish returns the position extra with result code 4 and closes. The
 * extras reservationId, uid, patientId, realname and position come from the starting intent.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Request;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RequestsResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.RecommendDoctorListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.recommend_doctor_list)
public class RecommendDoctorListActivity extends BaseActivity{

	@ViewById
	TextView tv_back;
	@ViewById
	ImageView iv_search;
	@ViewById
    ListView  lv_recommend_doctor;
	@ViewById
    Button  btn_sure;
	
	@Extra
	int reservationId;
	@Extra
	int uid;
	@Extra
	int patientId;
	@Extra
	String realname;
	@Extra
	int position;
	
	private String	doctorname;
	/**
	 * -1 means no doctor is chosen yet, and btn_sure refuses to send until a row tap replaces it.
	 */
	private int recommendUid = -1;
	/**
	 * Carries the outcome of recommendDoctor() from onSuccess to onFinish. onStart resets it so an
	 * earlier success is not reused.
	 */
	private boolean tag = false;
	private RecommendDoctorListViewAdapter	adapter	= null;
	private List<Request> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only redraws the existing rows, because the friend list is fetched once in init(), not
		// on each resume.
		refreshData();
	}

	public void refreshData() {
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@AfterViews
	void init() {
		// The list is created before getData() so the response handler can append to it, and the
		// click listener reads from it.
		list = new ArrayList<Request>();
		getData();
		lv_recommend_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// Here position is the tapped row index, which shadows the position extra used
				// later in onFinish.
				recommendUid = list.get(position).getUid();
				// 选中医生，点确定再推荐
				for (Request request : list) {
					request.setChoose(false);
				}
				list.get(position).setChoose(true);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Adds an empty-state view to the ListView's parent and registers it, so it shows whenever the
	 * adapter has no rows. It is called only when the adapter is first created.
	 */
	private void initEmptyList() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.empty_list, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_empty);
		tv.setText("当前没有医生好友");
		((ViewGroup) lv_recommend_doctor.getParent()).addView(view);
		lv_recommend_doctor.setEmptyView(view);
	}
	
	@Click({ R.id.tv_back, R.id.btn_sure, R.id.iv_search })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sure:
			if(recommendUid == -1) {
				showMessage("请选择一个医生");
			} else {
				recommendDoctor(recommendUid);
			}
			break;
		}
	}

	private void getData() {
		String url = "https://203.0.113.1:7959/api/relationship/getFriends";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("userType", 2);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {
				String json = new String(paramArrayOfByte);
				Tools.print(json);
				try {
					RequestsResult result = Tools.getGson().fromJson(json, RequestsResult.class);
					if(result.getCode() == 0){
						if(result.getData() != null){
							// Rows are appended to whatever list already holds. A null data field
							// adds nothing, but the adapter and empty view are still set up.
							list.addAll(result.getData());
						}		
						if (adapter == null) {
							adapter = new RecommendDoctorListViewAdapter(RecommendDoctorListActivity.this, R.layout.recommend_doctor_list_item, list);
							lv_recommend_doctor.setAdapter(adapter);
							initEmptyList();
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if(result.getCode() == 40001){
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte,
					Throwable paramThrowable) {
				showMessage("请求失败，请重试");
			}
			
			/**
			 * 成功和失败都会最后执行的方法
			 */
			@Override
			public void onFinish() {
				super.onFinish();		
				dismissProgress();
			}
		});
	}
	
	//推荐医生
	private void recommendDoctor(final int recommendUid) {
		String url = "https://203.0.113.1:7959/api/reservation/recommendDoctor";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		// friendUid is filled from the uid extra, while the chosen doctor goes in recommendUid.
		params.put("friendUid", uid);
		params.put("reservationId", reservationId);
		params.put("recommendUid", recommendUid);
		params.put("token", getToken());
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				tag = false;
				showProgress("正在申请");
			}
			
			@Override
			public void onSuccess(int paramInt, Header[] paramArrayOfHeader,
					byte[] paramArrayOfByte) {
				String json = new String(paramArrayOfByte);
				Tools.print(json);
				try {
					BaseResult result = Tools.getGson().fromJson(json, BaseResult.class);
					if(result.getCode() == 0) {
						showMessage("推荐成功");
						tag = true;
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
				showMessage("推荐失败，请重试");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Runs after dismissProgress() so the dialog is closed before finish(). The outer
				// position extra is named explicitly because the listener parameter shares its
				// name.
				if(tag) {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("position", RecommendDoctorListActivity.this.position);
					data.putExtras(bundle);
					// Result code 4 carries the position extra back unchanged.
					setResult(4, data);
					finish();
				}
			}
		});
	}
}
