/*
 * Lets the doctor enter a custom VIP price, checks that it is a whole number from 0 to 5000, and
 * posts it to the server. check stores the trimmed input in custom, which the click handler then
 * parses and passes to setVIPPrice. The screen closes only when the server answers code 0, via the
 * tag flag read in onFinish.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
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
import org.apache.http.protocol.HTTP;

@EActivity(R.layout.custom_price)
public class CustomPriceActivity extends BaseActivity {

	@ViewById
	TextView tv_back;
	@ViewById
	EditText et_custom;
	@ViewById
	Button btn_sure;
	@ViewById
	ImageView iv_delete;

	private boolean tag = false;

	/**
	 * Written by check and read by the click handler right after check returns true.
	 */
	private String custom = "";

	private static int ISFRESH = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@AfterViews
	void init() {

	}

	@Click({R.id.tv_back, R.id.btn_sure, R.id.iv_delete })
	void click(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_sure:
			if (check()) {

				int price;
				// At most four digits get past check, so this parse cannot overflow an int.
				price = Integer.parseInt(custom);
				setVIPPrice(price);
			}
			break;
		case R.id.iv_delete:
			et_custom.setText("");
			break;
		}
		
	}

	/**
	 * 设置VIP价格
	 */
	private void setVIPPrice(double price) {
		// The int price is widened to double by the call and sent as a Double.
		String url = "https://203.0.113.10:7959/api/user/vip/setPrice";
		Tools.print(url);

		RequestParams params = new RequestParams();
		params.setContentEncoding(HTTP.UTF_8);
		params.put("token", getToken());

		params.put("price", Double.valueOf(price));

		Tools.print(params);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Reset before each request so only this request's success closes the screen.
				tag = false;
				super.onStart();
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] bytes) {
				String response = new String(bytes);
				Tools.print(response);

				try {
					BaseResult result = Tools.getGson().fromJson(response,
							BaseResult.class);
					// Codes other than 0 and 40001 fall through with no message.
					if (result.getCode() == 0) {
						showMessage("设置成功");
						tag = true;
					} else if (result.getCode() == 40001) {
						// 重新登陆
						showExit();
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
				// The screen is left only after the progress dialog is dismissed and only on
				// success.
				if (tag) {
					finish();
				}
			}
		});
	}

	private boolean check() {
		boolean f = false;
		custom = et_custom.getText().toString().trim();

		if (TextUtils.isEmpty(custom)) {
			showMessage("价格不能为空");
		} else if(custom.matches("\\d{1,4}") && 0 <= Integer.parseInt(custom) && Integer.parseInt(custom)<=5000){
			f = true;
		} else {
			showMessage("价格区间为0~5000");
		}
		
		return f;
	}
}
