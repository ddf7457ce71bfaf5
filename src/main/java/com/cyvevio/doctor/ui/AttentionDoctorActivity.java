/*
 * Lists the doctors the user follows, page by page, in a pull-to-refresh list, and lets the
 * adapter request an unfollow through cancle. getData posts the token with page and pagesize and
 * appends each successful page to the shared list. It advances page and enables load-more only
 * when a full page arrives. Refresh resets to page 1 and empties the list first. cancle posts the
 * chosen doctor's uid and removes that row on success.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.RecommendDoctor;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.RecommendDoctorResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.AttentionDoctorListViewAdapter;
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

@EActivity(R.layout.attention_doctor)
public class AttentionDoctorActivity extends BaseActivity implements AttentionDoctorListViewAdapter.Option{

	@ViewById
	TextView tv_back;
	@ViewById
	XListView lv_attention;
	
	/**
	 * page is the next page to request; it starts at 1 and advances only after a zero result code.
	 */
	private int page = 1,pagesize = 10;
	/**
	 * The adapter and both response handlers share this list: pages are appended in arrival order
	 * and rows are removed by position.
	 */
	private List<RecommendDoctor> list = null;
	private AttentionDoctorListViewAdapter adapter = null;
	
	@AfterViews
	void init(){
		list = new ArrayList<RecommendDoctor>();
		lv_attention.setPullRefreshEnable(true);
		// Load-more stays off until a page is shown to be full.
		lv_attention.setPullLoadEnable(false);
		lv_attention.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Emptying the list and notifying the adapter before the request means the
				// refreshed page is not appended after stale rows.
				page = 1;
				list.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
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
	void click(View view){
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getData(){
		String url = "https://203.0.113.1:7959/api/relationship/myAttentionList";
		Tools.print(url);
		RequestParams params = new RequestParams();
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
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				// page still holds the requested number here, because it is incremented further
				// down.
				if (page == 1) {
					lv_attention.setRefreshTime(Tools.getRefresh());
				}
				String json = new String(responseBody);
				Tools.print(json);
				try {
					RecommendDoctorResult recommendDoctorResult = Tools.getGson().fromJson(json,
							RecommendDoctorResult.class);
					if (recommendDoctorResult.getCode() == 0) {
						page++;
						if (recommendDoctorResult.getData() != null) {
							list.addAll(recommendDoctorResult.getData());
							// With pagesize 10, a page of 10 rows enables load-more and a page of
							// 7 disables it. A last page of exactly 10 leaves load-more on, so
							// only the next request shows the end.
							if (recommendDoctorResult.getData().size() >= pagesize) {
								lv_attention.setPullLoadEnable(true);
							} else {
								lv_attention.setPullLoadEnable(false);
							}
						}
						// The adapter is created on the first zero-code response, even an empty
						// one, and is reused after that.
						if (adapter == null) {
							adapter = new AttentionDoctorListViewAdapter(AttentionDoctorActivity.this, R.layout.attention_doctor_list_item, list, AttentionDoctorActivity.this);
							lv_attention.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if (recommendDoctorResult.getCode() == 40001) {
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMessage("请求失败，请重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
				// Both stop calls run because this single handler serves the initial load, refresh
				// and load-more.
				lv_attention.stopRefresh();
				lv_attention.stopLoadMore();
			}

		});
	}
	
	@Override
	public void cancle(final int position) {
		String url = "https://203.0.113.1:7959/api/relationship/removeAttention";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("uid", list.get(position).getUid());
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在取消关注");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					BaseResult baseResult = Tools.getGson().fromJson(json, BaseResult.class);
					if (baseResult.getCode() == 0) {
						showMessage("取消关注成功");
						list.remove(position);
						adapter.notifyDataSetChanged();
					} else if (baseResult.getCode() == 40001) {
						showExit();
					} else {
						showMessage("获取数据失败，请重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
