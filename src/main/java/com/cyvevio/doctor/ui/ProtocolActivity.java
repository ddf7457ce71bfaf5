/*
 * Shows the service agreement: once the views are bound, init() posts type 1 to the agreement
 * endpoint and the response handler renders the returned HTML in wv_protocol. A progress dialog
 * opens in onStart and is closed in onFinish, which runs after success and after failure. A code
 * of 40001 leads to showExit(), any other nonzero code shows the server message, and tv_back
 * simply finishes the activity.
 */
package com.cyvevio.doctor.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.ProtocolResult;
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

@EActivity(R.layout.protocol)
public class ProtocolActivity extends BaseActivity {
	@ViewById
	TextView tv_back;
	@ViewById
	WebView wv_protocol;
	
	@AfterViews
	void init() {
		// Runs only after the @ViewById fields are injected, so wv_protocol is already bound when
		// the response arrives.
		getProtocol();
	}
	
	@Click(R.id.tv_back)
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}
	
	//获得服务条款
	private void getProtocol() {
		String url = "https://203.0.113.1:7959/api/param/getAgreement";
		Tools.print(url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("type", 1);
		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				showProgress("正在获取数据");
			}
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onSuccess(int paramInt, Header[] headers,
					byte[] paramArrayOfByte) {
				String json = new String(paramArrayOfByte);
				Tools.print(json);
				try {
					// If parsing throws, or getData() is null on code 0, the catch below prints
					// the trace and the page stays blank.
					ProtocolResult result = Tools.getGson().fromJson(json, ProtocolResult.class);
					if(result.getCode() == 0) {
						wv_protocol.getSettings().setDefaultTextEncodingName("UTF-8");
						// A null base URL loads the HTML without an origin; the contents string is
						// treated as text/html in UTF-8.
						wv_protocol.loadDataWithBaseURL(null, result.getData().getContents(), "text/html", "UTF-8", null);
						wv_protocol.setBackgroundColor(0);
						// GINGERBREAD_MR1 is API 10, so the software layer is set only from
						// Honeycomb on, the level named in @TargetApi and the first where
						// setLayerType exists.
						if(Tools.getSDKVersionNumber() > Build.VERSION_CODES.GINGERBREAD_MR1) {
							wv_protocol.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						}
						wv_protocol.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						wv_protocol.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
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
			public void onFailure(int paramInt, Header[] headers, byte[] paramArrayOfByte,
					Throwable paramThrowable) {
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
