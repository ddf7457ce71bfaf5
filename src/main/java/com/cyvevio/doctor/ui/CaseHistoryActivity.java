/*
 * Shows a paged list of patient records for the doctor given by the `uid` extra, loaded by POST
 * requests through `HttpUtil`. Pull-to-refresh and the search icon both clear the list, reset
 * `page` to 1 and call `getData`; load-more calls `getData` with the current `page`. Each
 * successful response appends to the shared `list`. The adapter is created on the first successful
 * response and only notified after that. `page` advances only when the server returns code 0.
 * Tapping a row opens `BrowseRecordActivity_` with that record's id.
 */
package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PatientBookList;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.PatientBookListResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.CaseHistoryListViewAdapter;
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

@EActivity(R.layout.case_history_list)
public class CaseHistoryActivity extends BaseActivity {
	
	public static int REFRESH = 1;

	@ViewById
	TextView tv_back;
	@ViewById
	ImageView iv_search;
	@ViewById
	XListView lv_patientbook;
	@ViewById
	EditText et_search;
	
	@Extra
	String uid;

	private CaseHistoryListViewAdapter adapter = null;
	private List<PatientBookList> list = null;
	private MyPop myPop = null;
	private View view = null;
	
	/**
	 * Next page to request; starts at 1, advanced in onSuccess only on code 0, and reset to 1 by
	 * refresh and search.
	 */
	private int page = 1;// 当前请求的页码
	/**
	 * Also the full-page threshold: a response with at least this many items turns load-more on.
	 */
	private int pagesize = 10;// 每页的数据量
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@AfterViews
	void init() {
		list = new ArrayList<PatientBookList>();
		initEmptyList();
		lv_patientbook.setPullRefreshEnable(true);
		// Load-more stays off until a response delivers a full page.
		lv_patientbook.setPullLoadEnable(false);
		lv_patientbook.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Reset before `getData` so the request asks for page 1; clearing first lets the
				// empty view show while the request runs.
				page = 1;
				list.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				getData();
			}

			@Override
			public void onLoadMore() {
				// No reset here: `page` was already advanced after the last successful page, so
				// this fetches the next one.
				getData();
			}
		});

		getData();
	}

	private void initEmptyList(){
		View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
		TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
		tv_empty.setText("当前没有病历");
		((ViewGroup) lv_patientbook.getParent()).addView(emptyView);
		lv_patientbook.setEmptyView(emptyView);
	}

	@Click({ R.id.tv_back, R.id.iv_search })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_search:
			// Same reset as pull-to-refresh; the keyword itself is read from `et_search` inside
			// `getData`, so a blank field gives an unfiltered list.
			list.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			page = 1;
			getData();
			break;
		default:
			break;
		}
	}

	private void getData() {
		String url = "https://203.0.113.10:7959/api/patientbook/list";
		Tools.print(url);

		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("uid", uid);
		params.put("page", page);
		params.put("pagesize", pagesize);
		String keywords = et_search.getText().toString().trim();
		// The keyword is sent only when it is non-blank after trimming.
		if(!TextUtils.isEmpty(keywords)){
			params.put("keywords", keywords);
		}
		Tools.print(params);

		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// `page` still holds the requested page number here, because it is incremented
				// further down.
				if (page == 1) {
					lv_patientbook.setRefreshTime(Tools.getRefresh());
				}
				String json = new String(bytes);
				Tools.print(json);
				try {
					PatientBookListResult result = Tools.getGson().fromJson(json, PatientBookListResult.class);
					if (result.getCode() == 0) {
						// Incremented before the data check, so a code-0 response with null data
						// still moves on to the next page.
						page++;
						if (result.getData() != null) {
							list.addAll(result.getData());
							// Example with a `pagesize` of 10: 10 items turn load-more on; 7 items
							// turn it off, treating this as the last page.
							if(result.getData().size()>=pagesize){
								lv_patientbook.setPullLoadEnable(true);
							}else{
								lv_patientbook.setPullLoadEnable(false);
							}

							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); //强制隐藏键盘
							imm .hideSoftInputFromWindow(iv_search .getWindowToken(),0);
						}
						// The adapter holds a reference to `list`, so later responses only need
						// `notifyDataSetChanged`.
						if(adapter == null){
							adapter = new CaseHistoryListViewAdapter(CaseHistoryActivity.this, R.layout.case_history_list_item,list);
							lv_patientbook.setAdapter(adapter);
							lv_patientbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(CaseHistoryActivity.this, BrowseRecordActivity_.class);
									Bundle bundle = new Bundle();
									// Subtracts one, treating position 0 as the list's header row
									// rather than a record.
									bundle.putInt("patientBookId", list.get(position - 1).getPatientBookId());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}else{
							adapter.notifyDataSetChanged();
						}
					} else if(result.getCode() == 40001){
						// Code 40001 goes to `showExit` instead of the generic error message.
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}
				} catch (Exception e) {
					// Parse errors are only printed; the list and `page` stay as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// `onFinish` follows both success and failure, so the progress dialog and both
				// pull indicators are always reset.
				dismissProgress();
				lv_patientbook.stopRefresh();
				lv_patientbook.stopLoadMore();
			}
		});
	}
}
