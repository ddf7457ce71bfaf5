/*
 * Lets the doctor find another user and start adding them as a friend. A typed ID or phone number,
 * or a phone number picked from the device contacts, is posted to the user-info endpoint by
 * findUser. A match opens the add-friend screen with that user's uid. A well-formed mobile number
 * with no match leads to invite, which offers an SMS invitation filled from a string template. The
 * scan and my-QR-code rows open their own screens.
 */
package com.cyvevio.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.britenor.android.library.movingdoctor.entity.ContactPeople;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.UserInfoResult;
import cn.britenor.android.library.movingdoctor.utils.CheckFormat;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.MyPop;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ContactPeopleListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 添加好友：按ID查找、手机通讯录、扫一扫、我的二维码
 */
@EActivity(R.layout.add_friend)
public class AddFriendActivity extends BaseActivity {

    /**
     * Holds the ID or phone number typed by the user; it is read only when the confirm button is
     * pressed.
     */
    @ViewById
    EditText et_friendUid;
    @ViewById
    LinearLayout ll_contact_people;

    /**
     * Kept as a field so the list item listener can dismiss it before looking the user up; a new
     * popup is built each time the contact list is opened.
     */
    private MyPop contactPop = null;

    @Click({R.id.tv_back, R.id.btn_sure, R.id.ll_contact_people, R.id.ll_sweep_code, R.id.ll_my_code})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_sure:
                // Trimmed first, so input made only of spaces counts as empty and shows the prompt
                // instead of sending a request.
                String friendUid = et_friendUid.getText().toString().trim();
                if (TextUtils.isEmpty(friendUid)) {
                    showMessage("请输入对方的ID或手机号");
                } else {
                    findUser(friendUid);
                }
                break;
            case R.id.ll_contact_people:
                showContactPeople();
                break;
            case R.id.ll_sweep_code:
                BarCodeActivity_.intent(this).start();
                break;
            case R.id.ll_my_code:
                MyQRCodeActivity_.intent(this).start();
                break;
        }
    }

    /**
     * 手机通讯录
     */
    private void showContactPeople() {
        final List<ContactPeople> list = new ArrayList<ContactPeople>();
        Cursor cursor = null;
        try {
            // Only name and number are projected, sorted by display name, so column 0 is the name
            // and column 1 the number below.
            cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
            // A null cursor simply skips the loop, leaving the list empty so the empty-contacts
            // message is shown.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number != null) {
                    ContactPeople people = new ContactPeople();
                    people.setRealname(cursor.getString(0));
                    // Strips every non-digit, then drops a leading 86 only when exactly eleven
                    // digits starting with 1 follow, e.g. "+86 138-0000-0000" becomes
                    // "8613800000000" and then "13800000000".
                    people.setPhone(number.replaceAll("[^0-9]", "").replaceFirst("^86(1\\d{10})$", "$1"));
                    list.add(people);
                }
            }
        } catch (Exception e) {
            // Any exception from the query leaves whatever rows were already collected and still
            // reaches the finally block.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list.isEmpty()) {
            showMessage("通讯录中没有联系人");
            return;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.contact_people_list, null);
        ListView lv_contact_people = (ListView) view.findViewById(R.id.lv_contact_people);
        // The same list instance is captured by the click listener, so a clicked position maps
        // directly to the ContactPeople shown in that row.
        lv_contact_people.setAdapter(new ContactPeopleListViewAdapter(this, R.layout.contact_people_list_item, list));
        lv_contact_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The popup is dismissed before the request starts, so the progress dialog from
                // findUser is not shown behind it.
                contactPop.dismiss();
                findUser(list.get(position).getPhone());
            }
        });
        contactPop = new MyPop(view, this, ll_contact_people, true);
        contactPop.showCenter();
    }

    /**
     * 按ID（或手机号）查找用户，找到后进入添加好友页面，未注册的手机号可发短信邀请
     */
    private void findUser(final String key) {
        String url = "https://203.0.113.1:7959/api/user/info";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // The same uid parameter carries either an ID or a phone number; the server resolves which
        // one it is.
        params.put("uid", key);
        params.put("token", getToken());

        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("正在查找");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                Tools.print(data);
                try {
                    UserInfoResult result = Tools.getGson().fromJson(data, UserInfoResult.class);
                    // A code-0 reply with null data does not count as a match and falls through to
                    // the mobile-number check below.
                    if (result.getCode() == 0 && result.getData() != null) {
                        int uid = result.getData().getUid();
                        // Compares against the logged-in user's uid to stop a self-request before
                        // any add-friend screen opens.
                        if (uid == getUid()) {
                            showMessage("不能添加自己为好友");
                        } else {
                            // The numeric uid from the server is passed on as a string.
                            AfterBarCodeActivity_.intent(AddFriendActivity.this).uid("" + uid).start();
                        }
                    } else if (result.getCode() == 40001) {
                        // Server code 40001 is handled the same way as on the other screens, by
                        // calling showExit.
                        showExit();
                    } else if (CheckFormat.isMobileNO(key)) {
                        invite(key);
                    } else {
                        showMessage("该用户不存在");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * 短信邀请未注册的手机号
     */
    private void invite(final String mobile) {
        // The dialog only prepares the SMS; nothing is sent unless the user confirms and then
        // sends it from the SMS app.
        new AlertDialog.Builder(this).setMessage(R.string.sms_message)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the
                        // unregistered number.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
                        String smsBody = getString(R.string.msg_regist);
                        // The template placeholders #{doctor} and #{id} are replaced with the
                        // current user's real name and uid, so the invitation names its sender.
                        smsBody = smsBody.replace("#{doctor}", getRealname());
                        smsBody = smsBody.replace("#{id}", getUid() + "");
                        intent.putExtra("sms_body", smsBody);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).show();
    }
}
