/*
 * Shows one health article. After the views are injected, getData posts the token and the
 * healthArticleId extra. On a zero result code it fills the title, author name, date, body and
 * rounded avatar from the returned detail. Code 40001 calls showExit, and other codes show a load
 * error. A progress dialog spans the request through onStart and onFinish.
 */
package com.cyvevio.doctor.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.HealthDetail;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.HealthDetailResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.article_detail)
public class ArticleDetailActivity extends BaseActivity {

	@ViewById
	TextView tv_back, tv_title, tv_name, tv_date, tv_content;
	@ViewById
	ImageView iv_head;

	@Extra
	int healthArticleId;

	private HealthDetail healthDetail = null;
	/**
	 * Formats dates as year, month and day with Chinese unit characters, in the device's default
	 * time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	@AfterViews
	void init() {
		getData();
	}

	@Click(R.id.tv_back)
	void click(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		String url = "https://203.0.113.1:7959/api/health/getArticleDetail";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("token", getToken());
		params.put("healthArticleId", healthArticleId);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在加载");
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Tools.print(json);
				try {
					HealthDetailResult healthDetailResult = Tools.getGson().fromJson(json,
							HealthDetailResult.class);
					if (healthDetailResult.getCode() == 0) {
						// A zero code without data leaves the views empty and shows no message.
						if (healthDetailResult.getData() != null) {
							healthDetail = healthDetailResult.getData();
							Tools.setImageRound(healthDetail.getHeadUrl(), iv_head);
							tv_title.setText(healthDetail.getTitle());
							tv_name.setText(healthDetail.getRealname());
							// createTime is parsed as epoch milliseconds held in a string; for
							// example, "0" shows 1970年01月01日 in a UTC time zone. A non-numeric
							// value throws and is caught here, so the date stays blank while the
							// content is still set.
							try {
								tv_date.setText(sdf.format(new Date(Long.parseLong(healthDetail
										.getCreateTime()))));
							} catch (Exception e) {
								e.printStackTrace();
							}
							tv_content.setText(healthDetail.getContents());
						}
					} else if (healthDetailResult.getCode() == 40001) {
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
				// A network or HTTP failure only shows a retry message; onFinish still dismisses
				// the progress dialog.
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
