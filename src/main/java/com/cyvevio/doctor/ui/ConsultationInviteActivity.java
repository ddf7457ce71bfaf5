/*
 * Lists consultation invites page by page in a pull-to-refresh list and lets the doctor accept an
 * invite in place or open a decline screen. The list field is shared with the adapter, so getData
 * appends to it and then notifies the adapter; a refresh resets page to 1 and clears the list
 * before fetching. Accepting goes through the adapter's Option callback sure, which posts status 1
 * and removes the row on success; declined starts InviteDeclinedActivity_ for a result, and
 * onActivityResult reloads from page 1 when that screen reports isRefresh.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Invite;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.InviteResult;
import cn.britenor.android.library.movingdoctor.result.ReservationResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.InviteListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.apache.http.protocol.HTTP;

@EActivity(R.layout.consultation_invite)
public class ConsultationInviteActivity extends BaseActivity implements
		InviteListViewAdapter.Option {
	
	@ViewById
	TextView tv_back;
	@ViewById
	XListView lv_consultation_invite;
	
	/**
	 * The adapter holds this same instance, so it must be changed in place, never replaced.
	 */
	private List<Invite> list = null;
	
	private InviteListViewAdapter adapter = null;
	
	/**
	 * The next page to request; it only advances when a response returns code 0.
	 */
	private int page = 1;
	private int pagesize = 10;
	private boolean tag = false;
	
	/**
	 * Used both as the request code for the decline screen and as the result code onActivityResult
	 * expects back.
	 */
	public static final int REFRESH = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void init() {
		list = new ArrayList<Invite>();
		adapter = new InviteListViewAdapter(this, R.layout.consultation_invite_item, list, this);
		lv_consultation_invite.setAdapter(adapter);
		lv_consultation_invite.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page.
		lv_consultation_invite.setPullLoadEnable(false);
		lv_consultation_invite.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Page is reset and the rows cleared before the request, so the first-page
				// response fills an empty list.
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				getData();
			}
			@Override
			public void onLoadMore() {
				// Requests the current page without clearing, so its rows are appended after the
				// existing ones.
				getData();
			}
		});
		
		getData();
	}
	
	@Click(R.id.tv_back)
	void click(View v){
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}

	@Override
	public void sure(int position) {
		// The position comes from the adapter and indexes this shared list.
		int doctorInviteId = list.get(position).getDoctorInviteId();
		send(doctorInviteId, position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void declined(int position) {
		// The decline screen gets the invite's fields as extras and is started for a result so
		// this list can reload afterwards.
		Intent intent = new Intent(ConsultationInviteActivity.this,
				InviteDeclinedActivity_.class);
		Bundle bundle = new Bundle();
		bundle.putInt("doctorInviteId", list.get(position).getDoctorInviteId());
		bundle.putString("headUrl",list.get(position).getHeadUrl() );
		bundle.putString("doctor", list.get(position).getDoctor());
		bundle.putString("patient", list.get(position).getPatient());
		bundle.putString("sectionTime", list.get(position).getSectionTime());
		bundle.putString("partTime", list.get(position).getPartTime());
		intent.putExtras(bundle);
		startActivityForResult(intent,REFRESH);
	}

	private void getData() {
		String url = "https://203.0.113.10:7959/api/invite/list";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding(HTTP.UTF_8);
		params.put("token", getToken());
		params.put("page", page);
		params.put("pagesize",pagesize);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				// Page has not been incremented yet, so the refresh time is stamped only for
				// first-page responses.
				if (page == 1) {
					lv_consultation_invite.setRefreshTime(Tools.getRefresh());
				}
				String response = new String(bytes);
				Tools.print(response);
				try {
					InviteResult inviteResult = Tools.getGson().fromJson(
							response, InviteResult.class);
					if (inviteResult.getCode() == 0) {
						// Advances even when the data is null, so the next load-more asks for the
						// following page.
						page++;
						if (inviteResult.getData() != null) {
							list.addAll(inviteResult.getData());
							// A full page enables load-more and a short one disables it; with
							// pagesize 10, 10 rows enable it and 7 rows disable it.
							if (inviteResult.getData().size()>=pagesize) {
								lv_consultation_invite.setPullLoadEnable(true);
							} else {
								lv_consultation_invite.setPullLoadEnable(false);
							}
						}
						// init always creates the adapter, so this branch normally just notifies
						// it.
						if (adapter == null) {
							adapter = new InviteListViewAdapter(
									ConsultationInviteActivity.this,
									R.layout.consultation_invite_item, list,
									ConsultationInviteActivity.this);
							lv_consultation_invite.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if (inviteResult.getCode() == 40001) {
						// 重新登陆
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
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
				// Both indicators are stopped whichever gesture started the request.
				lv_consultation_invite.stopRefresh();
				lv_consultation_invite.stopLoadMore();
			}
		});
	}
	
	private void send(int doctorInviteId, final int position) {
		String url = "https://203.0.113.10:7959/api/invite/dispose";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding(HTTP.UTF_8);
		params.put("doctorInviteId", doctorInviteId);
		params.put("token", getToken());
		params.put("status", 1);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在发送");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				String response = new String(bytes);
				Tools.print(response);
				try {
					ReservationResult result = Tools.getGson().fromJson(response, ReservationResult.class);
					if (result.getCode()==0) {
						// Removes the row at the position captured when the accept was tapped.
						list.remove(position);
						adapter.notifyDataSetChanged();
						showMessage("发送成功");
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
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode, and reloading also needs the isRefresh
		// extra to be true.
		if (data!=null) {
			if (resultCode==REFRESH) {
				Bundle bundle = data.getExtras();
				boolean refresh = bundle.getBoolean("isRefresh");
				if (refresh) {
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					getData();
				}
			}
		}
	}
	
}
