/*
 * Shows one patient reminder, picked by the scheduleId extra, and lets the doctor edit or cancel
 * it, reporting the outcome to the calling screen as an activity result. After the
 * annotation-generated subclass injects the views, init chooses which actions are visible from
 * isModify and status. getData then posts the scheduleId with the session token, fills the views
 * from the reply and keeps the entity in addRemindPatient. Editing works only once that entity has
 * arrived; it forwards the shown texts to the edit screen and, when that screen returns code
 * ISFREE, finishes with result code 2. Cancelling asks for confirmation, posts removeTips and, on
 * code 0, finishes with result code 1 and an isFlag extra.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.AddRemindPatient;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.AddRemindPatientResult;
import cn.britenor.android.library.movingdoctor.result.base.BaseResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.matter_detail)
public class MatterDetailActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult also needs it as the result code before
     * it passes the result on.
     */
    public static final int ISFREE = 1;

    @ViewById
    TextView tv_back, tv_title, tv_dateTime, tv_partTime, tv_times, tv_status,
            tv_date_type;
    @ViewById
    TextView tv_remark, tv_dateweek;

    @ViewById
    ImageView iv_add_remind_matter;
    @ViewById
    Button btn_cancel;
    /**
     * When false, the edit icon stays hidden whatever the status.
     */
    @Extra
    boolean isModify;
    /**
     * Only scheduleId is sent to the server; times is shown and forwarded as is, uid only goes to
     * the edit screen, and status 3 hides both actions.
     */
    @Extra
    int scheduleId, uid, times, status;
    private int weekNumber = -1;
    /**
     * Set false when the cancel request starts and true only on a code 0 reply; onFinish reads it
     * to decide whether to close the screen.
     */
    private boolean tag = false;

    @ViewById
    LinearLayout ll_date_type, ll_times;

    private String[] weekTime = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Holds the detail fetched by getData; it stays null until a code 0 reply arrives, and while
     * it is null the edit click does nothing.
     */
    private AddRemindPatient addRemindPatient = null;

    @Override
    protected void onCreate(Bundle saveInstanceSate) {
        super.onCreate(saveInstanceSate);
    }

    @AfterViews
    void init() {
        if (!isModify) {
            iv_add_remind_matter.setVisibility(View.GONE);
        } else {
            iv_add_remind_matter.setVisibility(View.VISIBLE);
        }
        // The else branch repeats the isModify choice, so the final result is: status 3 hides both
        // actions, and any other status shows cancel and shows the edit icon only when isModify is
        // true.
        if (status == 3) {
            btn_cancel.setVisibility(View.GONE);
            iv_add_remind_matter.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            iv_add_remind_matter.setVisibility(isModify ? View.VISIBLE : View.GONE);
        }
        // the word laid over the button goes and comes with it
        ((View) iv_add_remind_matter.getParent()).setVisibility(iv_add_remind_matter.getVisibility());

        // Runs after the visibility choice; the views are filled later, when the asynchronous
        // reply arrives.
        getData();
    }

    @Click({R.id.tv_back, R.id.btn_cancel, R.id.iv_add_remind_matter})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_cancel: //取消操作
                // The negative button's listener is empty, so choosing it only closes the dialog;
                // only the positive button sends the cancel request.
                AlertDialog dialog = new AlertDialog.Builder(MatterDetailActivity.this)
                        .setTitle("取消该提醒？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getRemoveTips();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                break;
            case R.id.iv_add_remind_matter:
                // Editing needs the fetched entity for its remind flag, so a click before the
                // detail reply has loaded is ignored.
                if (addRemindPatient == null) {
                    break;
                }
                Intent intent = new Intent(MatterDetailActivity.this,
                        EditTextMatterActivity_.class);
                Bundle bundle = new Bundle();
                // The edit screen is prefilled from the texts currently on screen, which getData
                // wrote, rather than from the entity itself.
                bundle.putString("titleStr", tv_title.getText().toString()
                        .trim());
                bundle.putString("dateTimeStr", tv_dateTime.getText()
                        .toString().trim());
                bundle.putString("partTimeStr", tv_partTime.getText()
                        .toString().trim());
                bundle.putString("periodType", tv_date_type.getText().toString());
                // The same remind flag is sent under two keys, remindStr and remindMe.
                bundle.putBoolean("remindStr", addRemindPatient.isRemind());
                bundle.putString("remarkStr", tv_remark.getText().toString()
                        .trim());
                // times and scheduleId come from this screen's own extras, not from the server
                // reply.
                bundle.putInt("timesStr", times);
                bundle.putInt("scheduleIdStr", scheduleId);
                bundle.putBoolean("isModify", true);
                bundle.putBoolean("remindMe", addRemindPatient.isRemind());
                bundle.putInt("uid", uid);

                intent.putExtras(bundle);
                startActivityForResult(intent, ISFREE);
                break;
        }
    }

    private void getData() {
        String url = "https://203.0.113.1:7959/api/schedule/userTipsDetail";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("scheduleId", scheduleId);

        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // The bytes are decoded with the platform default charset.
                String json = new String(bytes);
                Tools.print(json);

                try {
                    // Any parse error or exception while filling the views, such as a null data
                    // object, is caught and printed, and the views keep what they showed.
                    AddRemindPatientResult addRemindPatientResult = Tools.getGson().fromJson(json, AddRemindPatientResult.class);
                    // Code 0 means success, 40001 calls the base class's showExit, and any other
                    // code shows the server's msg text.
                    if (addRemindPatientResult.getCode() == 0) {

                        addRemindPatient = addRemindPatientResult.getData();

                        tv_title.setText(addRemindPatient.getTitle());
                        tv_remark.setText(addRemindPatient.getRemark());
                        tv_dateTime.setText(addRemindPatient.getDateTime());
                        // The weekday in parentheses is worked out on the device from the date
                        // text, which must begin with a yyyy-MM-dd date.
                        tv_dateweek.setText("(" + getWeekDayString(addRemindPatient.getDateTime()) + ")");
                        tv_partTime.setText(addRemindPatient.getPartTime());

                        // Only reminders whose title equals this fixed text show the repeat-type
                        // and count rows; for any other title those rows keep their layout
                        // visibility.
                        if (addRemindPatient.getTitle().equals("医疗定期提醒")) {
                            ll_date_type.setVisibility(View.VISIBLE);
                            ll_times.setVisibility(View.VISIBLE);
                            tv_times.setText("" + times);
                            // Period types 0 to 4 map to none, daily, weekly, monthly and
                            // half-yearly; any other value leaves the previous text in place.
                            switch (addRemindPatient.getPeriodType()) {
                                case 0:
                                    tv_date_type.setText("无");
                                    break;
                                case 1:
                                    tv_date_type.setText("每日");
                                    break;
                                case 2:
                                    tv_date_type.setText("每周");
                                    break;
                                case 3:
                                    tv_date_type.setText("每月");
                                    break;
                                case 4:
                                    tv_date_type.setText("每半年");
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Read status 2 means the patient has seen the reminder; every other value
                        // is shown as not seen.
                        if (addRemindPatient.getReadStatus() == 2) {
                            tv_status.setText("患者已知悉");
                        } else {
                            tv_status.setText("患者未知悉");
                        }
                    } else if (addRemindPatientResult.getCode() == 40001) {
                        MatterDetailActivity.this.showExit();
                    } else {
                        MatterDetailActivity.this.showMessage(addRemindPatientResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MatterDetailActivity.this.showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the progress dialog is
                // dismissed either way.
                MatterDetailActivity.this.dismissProgress();
            }
        });
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays,
     * which starts with Sunday: a Monday gives 2 - 1 = 1, the second entry.
     */
    public String getWeekDayString(String nowDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            // parse(String) reads only the leading yyyy-MM-dd part and ignores any trailing text,
            // such as a time.
            date = df.parse(nowDate);
            Tools.print(df.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。

        return weekDays[w];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal ISFREE; the edit screen's data is
        // passed on with isFree set to true under result code 2, and a null data leaves this
        // screen open.
        if (requestCode == ISFREE && resultCode == ISFREE) {
            if (data != null) {
                data.putExtra("isFree", true);
                MatterDetailActivity.this.setResult(2, data);
                finish();
            }
        }
    }

    private void getRemoveTips() {
        String url = "https://203.0.113.1:7959/api/schedule/removeTips";
        Tools.print(url);
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("token", getToken());
        requestParams.put("scheduleId", scheduleId);

        Tools.print(requestParams);
        HttpUtil.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Reset at each start so that only this request's own reply decides whether
                // onFinish closes the screen.
                tag = false;
                MatterDetailActivity.this.showProgress("正在取消提醒");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json = new String(bytes);
                Tools.print(json);

                try {
                    BaseResult baseResult = Tools.getGson().fromJson(json, BaseResult.class);
                    // Codes other than 0 and 40001 show nothing here, unlike the reply handling in
                    // getData.
                    if (baseResult.getCode() == 0) {
                        MatterDetailActivity.this.showMessage("取消成功");
                        tag = true;
                    } else if (baseResult.getCode() == 40001) {
                        MatterDetailActivity.this.showExit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MatterDetailActivity.this.showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MatterDetailActivity.this.dismissProgress();
                // Closing waits for onFinish, after the progress dialog has been dismissed, and
                // happens only on success; the caller gets result code 1 with isFlag set to true.
                if (tag) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFlag", true);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }
}
