/*
 * Lets the user choose a VIP price, either from server templates or through the custom price
 * screen. init() fires two independent requests: getPriceTemplates() fills the list and installs
 * the tap listener, and getMyVipPrice() writes the current price into tv_money. Tapping a template
 * makes it the only chosen one and immediately posts its price through setVIPPrice(). A successful
 * post sets tag so that onFinish closes the screen. ll_custom opens CustomPriceActivity_ and
 * closes this screen.
 */
package com.cyvevio.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.PriceTemplate;
import cn.britenor.android.library.movingdoctor.entity.VipPrice;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.PriceTemplateResult;
import cn.britenor.android.library.movingdoctor.result.VipPriceResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.SettingPriceAdapter;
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

@EActivity(R.layout.setting_price)
public class PriceSettingActivity extends BaseActivity {

    @ViewById
    TextView tv_back;

    @ViewById
    LinearLayout ll_custom;

    @ViewById
    ListView lv_month_price;

    @ViewById
    TextView tv_money;

    @Extra
    String price;

    private SettingPriceAdapter adapter = null;

    /**
     * Created in onCreate, before views are injected and init() runs, so the template callback can
     * always append to it.
     */
    private List<PriceTemplate> list = null;

    /**
     * Set true only when setVIPPrice gets result code 0; it decides whether onFinish closes the
     * screen.
     */
    private boolean tag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
    }

    @AfterViews
    void init() {
        // The two requests run concurrently, and each calls dismissProgress() in its own onFinish.
        getPriceTemplates();

        getMyVipPrice();
    }

    /**
     * 点击事件
     */
    @Click({R.id.tv_back, R.id.ll_custom})
    void click(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_custom:
                // This screen finishes after starting the custom screen, so going back from there
                // skips this one.
                CustomPriceActivity_.intent(this).start();
                finish();
                break;
        }
    }

    /**
     * 从网络获取VIP服务的数据
     */
    private void getPriceTemplates() {
        String url = "https://203.0.113.10:7959/api/user/vip/getPriceTemplateList";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在获取数据");
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    PriceTemplateResult result = Tools.getGson()
                            .fromJson(data, PriceTemplateResult.class);
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {
                            list.addAll(result.getData());
                        }
                        // The tap listener is installed only together with the adapter, so no tap
                        // can reach list before data has arrived.
                        if (adapter == null) {
                            adapter = new SettingPriceAdapter(PriceSettingActivity.this,
                                    R.layout.setting_price_item, list);
                            lv_month_price.setAdapter(adapter);

                            lv_month_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Toggles like a single-choice list, but the tapped row's
                                    // price is posted in either case. For example, tapping the
                                    // already chosen row clears its mark and still sends its
                                    // price.
                                    boolean flag = list.get(position).isChoose();
                                    for (PriceTemplate p : list) {
                                        p.setChoose(false);
                                    }
                                    list.get(position).setChoose(!flag);
                                    adapter.notifyDataSetChanged();
                                    setVIPPrice(list.get(position).getPrice());
                                }
                            });
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes,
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

    private void setVIPPrice(double price) {
        String url = "https://203.0.113.10:7959/api/user/vip/setPrice";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        // Boxed so the value is passed to RequestParams as an object.
        params.put("price", Double.valueOf(price));
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Cleared before each post; this request shows no progress text of its own.
                tag = false;
                super.onStart();
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    BaseResult result = Tools.getGson().fromJson(data, BaseResult.class);
                    // Codes other than 0 and 40001 show nothing and leave tag false, so the screen
                    // stays open.
                    if (result.getCode() == 0) {
                        showMessage("设置成功");
                        tag = true;
                    } else if (result.getCode() == 40001) {
                        showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes,
                                  Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                // onFinish follows onSuccess, so only a confirmed save closes the screen.
                if (tag) {
                    PriceSettingActivity.this.finish();
                }
            }
        });
    }

    private void getMyVipPrice() {
        String url = "https://203.0.113.10:7959/api/user/vip/getMyVipPrice";
        Tools.print(url);

        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        Tools.print(params);

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    VipPriceResult result = Tools.getGson().fromJson(data, VipPriceResult.class);
                    if (result.getCode() == 0) {
                        VipPrice vp = result.getData();
                        // String concatenation turns the double into text, so a price of 30 is
                        // shown as "30.0".
                        tv_money.setText("" + vp.getPrice());
                    } else if (result.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] heads, byte[] bytes,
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
}
