/*
 * Shows one day's schedule for the doctor. After the views are bound, init puts the date extra in
 * the back bar's title, installs an empty-state view and posts a single request whose reply fills
 * the shared list. The adapter is created on the first successful reply and only notified after
 * that. Item clicks open a detail screen keyed by the schedule id at the tapped position. Response
 * code 0 fills the list, 40001 goes to showExit, and any other code or a transport failure shows a
 * retry message.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Schedule;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ScheduleResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ScheduleListViewAdapter;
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

@EActivity(R.layout.search_date)
public class SearchDateActivity extends BaseActivity{
	@ViewById
	ListView lv_search_date;
	@ViewById
	TextView tv_back;
	
	private View empty = null;
	private ScheduleListViewAdapter adapter = null;
	/**
	 * Backing list for the adapter, created in init before the request so the response handler and
	 * the item-click listener both read the same object.
	 */
	private List<Schedule> list = null;
	private boolean tag = false;
	
	@Extra
	String date;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
	}
	
	@AfterViews
	void init(){
		list = new ArrayList<Schedule>();
		// date is injected from the launching intent's extra; if none was passed, string
		// concatenation puts "null" in the title.
		tv_back.setText(date+"日程安排");
		initEmptyList();
		
		getData();
	}
	/**
	 * 空视图的处理
	 */
	private void initEmptyList() {
		// Inflated with no parent and then added to the list's own parent, because setEmptyView
		// only toggles visibility and the view must already be in the hierarchy to appear.
		empty = LayoutInflater.from(this).inflate(R.layout.empty_list, null);
		((TextView) empty.findViewById(R.id.tv_empty))
				.setText("当前没有日程");
		((ViewGroup) lv_search_date.getParent()).addView(empty);
		lv_search_date.setEmptyView(empty);
	}
	
	@Click(R.id.tv_back)
	void click(View view){
		switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
		}
		
	}
	/**
	 * 医生获取某天日程安排
	 */
	private void getData(){
		String url = "https://203.0.113.10:7959/api/schedule/list";
		Tools.print(url);
		
		RequestParams params=new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("date", date);
		
		Tools.print(params);
		
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				dismissProgress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset, even though the request itself was
				// sent with UTF-8 encoding.
				String str = new String(responseBody);
				Tools.print(str);
				try {
					ScheduleResult scheduleResult = Tools.getGson().fromJson(str, ScheduleResult.class);
					// Items are appended rather than replacing the list; getData runs once per
					// screen, so the list holds a single reply.
					if(scheduleResult.getCode()==0){
						if(scheduleResult.getData()!=null){
							list.addAll(scheduleResult.getData());
						}
						// The first successful reply creates the adapter and attaches the click
						// listener; any later reply only refreshes the rows.
						if(adapter==null){
							adapter = new ScheduleListViewAdapter(SearchDateActivity.this, R.layout.schedule_item, list);
							lv_search_date.setAdapter(adapter);
							lv_search_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Bundle bundle = new Bundle();
									// position indexes the same list the adapter displays, so the
									// tapped row and the schedule id sent to the detail screen
									// match.
									bundle.putInt("scheduleId", list.get(position).getScheduleId());
									Intent intent = ScheduleDetailActivity_.intent(SearchDateActivity.this).get();
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}else{
							adapter.notifyDataSetChanged();
						}
					}else if(scheduleResult.getCode()==40001){
							showExit();
					}else{
						showMessage("获取数据失败，请重试");
					}
				}catch(Exception e){
					// A parse error or a null result ends here, with the list unchanged and no
					// message shown to the user.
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
}
