/*
 * Pages through the doctor's system notices in a pull-to-refresh list and marks single notices as
 * read. getData posts the token, page and pagesize. On code 0 it appends the reply, advances page,
 * and enables load-more only when a full page came back. Pull-to-refresh clears the list and
 * resets page to 1 before reloading, while load-more calls getData with the current page. The
 * adapter calls readMessage with a row position; optionRead posts that notice's id and, if the
 * server accepts, marks the row read and updates the shared workbench data.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.SystemMsg;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.SystemMsgResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.SystemMsgListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.cyvevio.doctor.utils.Global;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 医生端系统消息列表
 */
@EActivity(R.layout.msg_list)
public class SystemMsgActivity extends BaseActivity implements SystemMsgListViewAdapter.Option{
	
	@ViewById
	XListView lv_system_msg;
	@ViewById
	TextView tv_back;
	
	private List<SystemMsg> list = null;
	private SystemMsgListViewAdapter adapter = null;
	/**
	 * Next page to request: it starts at 1, is incremented only after a code-0 reply and is reset
	 * to 1 on refresh.
	 */
	private int page = 1;
	/**
	 * Sent as the page size and also used as the threshold that decides whether more pages may
	 * exist.
	 */
	private int pagesize = 10;
	/**
	 * Written by optionRead's handler: cleared in onStart, set in onSuccess on code 0, and read in
	 * onFinish. It is one field shared by every read request.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<SystemMsg>();
	}
	
	@AfterViews
	void init(){
		/**
		 * 设置刷新的方式
		 */
		lv_system_msg.setPullRefreshEnable(true);
		// Load-more stays off until a full first page arrives.
		lv_system_msg.setPullLoadEnable(false);
		lv_system_msg.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The list is cleared and the adapter notified before the request, so the view
				// never shows rows the backing list no longer holds.
				list.clear();
				if(adapter!=null) adapter.notifyDataSetChanged();
				page = 1;
				getData();
			}
			
			@Override
			public void onLoadMore() {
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
	/**
	 * 拉取医生系统消息
	 */
	private void getData(){
		String url = "https://203.0.113.10:7959/api/notice/list";
		Tools.print(url);
		
		RequestParams params=new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("page", page);
		params.put("pagesize", pagesize);
		
		Tools.print(params);
		
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Both stop calls run on every outcome, so neither the refresh header nor the
				// load-more footer is left spinning after a failure.
				lv_system_msg.stopRefresh();
				lv_system_msg.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// page is still 1 here only on the first load or after a refresh, because it is
				// incremented later in this method.
				if(page==1){
					lv_system_msg.setRefreshTime(Tools.getRefresh());
				}
				String str = new String(responseBody);
				Tools.print(str);
				try {
					SystemMsgResult systemMsgResult = Tools.getGson().fromJson(str, SystemMsgResult.class);
					if(systemMsgResult.getCode()==0){
						page++;
						if(systemMsgResult.getData()!=null){
							list.addAll(systemMsgResult.getData());
							// With pagesize 10, a reply of 10 items enables load-more and a reply
							// of 7 disables it. A last page of exactly 10 still enables it, so one
							// more request is needed to learn there is nothing further.
							if(systemMsgResult.getData().size()>=pagesize){
								lv_system_msg.setPullLoadEnable(true);
							}else{
								lv_system_msg.setPullLoadEnable(false);
							}
						}
						if(adapter==null){
							adapter = new SystemMsgListViewAdapter(SystemMsgActivity.this, R.layout.msg_list_item, list,SystemMsgActivity.this);
							lv_system_msg.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else if(systemMsgResult.getCode()==40001){
							showExit();
					}else{
						showMessage("获取数据失败，请重试");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}
		});
	}
	
	/**
	 * 系统消息列表已读处理
	 */
	
	@Override
	public void readMessage(int position) {
		optionRead(position);
	}
	/**
	 * position must still index the right notice in the list when onFinish runs, because the list
	 * is indexed again after the reply.
	 */
	private void optionRead(final int position){
		String url = "https://203.0.113.10:7959/api/notice/updateReadStatus";
		Tools.print(url);
		
		RequestParams params=new RequestParams();
		params.setContentEncoding("UTF-8");
		
		params.put("token", getToken());
		params.put("noticeId", list.get(position).getNoticeId());
		
		Tools.print(params);
		
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				flag = false;
				showProgress("正在处理");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// The read state is applied in onFinish and gated by flag, so the row, the adapter
				// and the global data change only when the server returned code 0.
				if(flag){
					list.get(position).setReadStatus(1);
					adapter.notifyDataSetChanged();
					GetWorkBenchData getWorkBenchData = Global.getGetWorkBenchData();
					if(getWorkBenchData!=null){
						// Global's workbench data can be null and is skipped then; otherwise
						// noticeMinus is called once for each notice the server marked as read.
						getWorkBenchData.noticeMinus();
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String str = new String(responseBody);
				Tools.print(str);
				try {
					BaseResult readOption = Tools.getGson().fromJson(str, BaseResult.class);
					if(readOption.getCode()==0){
						showMessage("操作成功");
						flag = true;
					}else if(readOption.getCode()==40001){
							showExit();
					}else{
						showMessage(readOption.getMsg());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Unlike getData, a failure here goes through httpErrorMessage with the throwable
				// instead of a fixed message.
				httpErrorMessage(error);
			}
		});
	}
}
