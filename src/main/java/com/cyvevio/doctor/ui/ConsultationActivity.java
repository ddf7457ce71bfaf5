/*
 * Shows two paged, pull-to-refresh lists of invites in tabs, each with its own XListView, backing
 * list, adapter and page counter, and tapping a tab header swaps which list is visible. getData
 * and getMineData post the token, page and pagesize to their endpoints, append each successful
 * reply to the matching list and create that tab's adapter on the first reply. Refresh resets a
 * tab to page 1 and clears its list before fetching, while load-more fetches the next page.
 * Tapping a peer row opens ConsultationDetailActivity_ for a result, and the returned position,
 * read status and status are written back into that row.
 */
package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britenor.android.library.movingdoctor.entity.Invite;
import cn.britenor.android.library.movingdoctor.http.HttpUtil;
import cn.britenor.android.library.movingdoctor.result.InviteResult;
import cn.britenor.android.library.movingdoctor.utils.Tools;
import cn.britenor.android.library.movingdoctor.widget.XListView;

import com.cyvevio.doctor.R;
import com.cyvevio.doctor.adapter.ConsultationListViewAdapter;
import com.cyvevio.doctor.adapter.ConsultationMineListViewAdapter;
import com.cyvevio.doctor.ui.base.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.consultation)
public class ConsultationActivity extends BaseActivity {
    @ViewById
    TextView tv_peer;
    @ViewById
    TextView tv_mine;
    @ViewById
    LinearLayout ll_peer;
    @ViewById
    LinearLayout ll_mine;
    @ViewById
    XListView lv_peer;
    @ViewById
    XListView lv_mine;

    /**
     * Next 1-based page to request for the peer tab; raised only after a reply with code 0, so a
     * failed request retries the same page.
     */
    private int page = 1;
    private int pageMine = 1;
    /**
     * Page size sent to both endpoints and also the threshold for deciding whether another page
     * may exist.
     */
    private int pagesize = 10;

    /**
     * Built once in init and kept as the same instance, because each adapter is created over these
     * lists and refreshes only see changes made to them in place.
     */
    private List<Invite> listPeer = null;
    private ConsultationListViewAdapter adapterPeer = null;
    private List<Invite> listMine = null;
    private ConsultationMineListViewAdapter adapterMine = null;

    /**
     * Request code for the detail screen, also checked against the result code in
     * onActivityResult.
     */
    public static final int READ_FLAG = 1;

    @AfterViews
    void init(){
        listPeer = new ArrayList();
        listMine = new ArrayList();
        // Load-more starts off and is switched on only after a reply returns a full page.
        lv_peer.setPullRefreshEnable(true);
        lv_peer.setPullLoadEnable(false);
        lv_peer.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Order matters: the page is reset and the list emptied before fetching, otherwise
                // page 1 would be appended after the old rows.
                page = 1;
                listPeer.clear();
                if (adapterPeer != null) adapterPeer.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onLoadMore() {
                getData();
            }
        });
        lv_mine.setPullRefreshEnable(true);
        lv_mine.setPullLoadEnable(false);
        lv_mine.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageMine = 1;
                listMine.clear();
                if (adapterMine != null) adapterMine.notifyDataSetChanged();
                getMineData();
            }

            @Override
            public void onLoadMore() {
                getMineData();
            }
        });
        // Both tabs are loaded at startup, so switching tabs needs no request.
        getData();
        getMineData();
    }


    @ItemClick(R.id.lv_peer)
    void itemClick(int pos){
        Bundle bundle = new Bundle();
        // The click position is one ahead of listPeer's index, so pos 1 maps to listPeer.get(0);
        // the same shifted index is sent as "position" so the result can find this row.
        Invite invite = listPeer.get(pos-1);
        bundle.putString("doctor", invite.getDoctor());
        bundle.putString("patient", invite.getPatient());
        bundle.putString("date", invite.getDateTime());
        bundle.putString("time", invite.getPartTime());
        bundle.putString("headUrl", invite.getHeadUrl());
        bundle.putInt("doctorInviteId", invite.getDoctorInviteId());
        bundle.putInt("status", invite.getStatus());
        bundle.putInt("position", pos -1);
        Intent intent ;
        intent = ConsultationDetailActivity_.intent(this).get().putExtras(bundle);
        startActivityForResult(intent, READ_FLAG);
        Tools.print("position:" + (pos -1));
    }
    @Click({R.id.tv_back,R.id.ll_peer,R.id.ll_mine})
    void click(View view){
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_peer:
                clearTabStyle();
                // Child 1 of each tab layout is its indicator; clearTabStyle hides both indicators
                // and blackens both titles first, so only the chosen tab ends up marked.
                ll_peer.getChildAt(1).setVisibility(View.VISIBLE);
                ll_peer.setBackgroundColor(this.getResources().getColor(R.color.theme_top_tab));
                ll_mine.setBackgroundColor(this.getResources().getColor(R.color.white));
                tv_peer.setTextColor(this.getResources().getColor(R.color.theme_title_bg));
                lv_peer.setVisibility(View.VISIBLE);
                lv_mine.setVisibility(View.GONE);
                break;
            case R.id.ll_mine:
                clearTabStyle();
                ll_mine.getChildAt(1).setVisibility(View.VISIBLE);
                ll_mine.setBackgroundColor(this.getResources().getColor(R.color.theme_top_tab));
                ll_peer.setBackgroundColor(this.getResources().getColor(R.color.white));
                tv_mine.setTextColor(this.getResources().getColor(R.color.theme_title_bg));
                lv_mine.setVisibility(View.VISIBLE);
                lv_peer.setVisibility(View.GONE);
                break;
        }
    }

    private void clearTabStyle(){
        ll_mine.getChildAt(1).setVisibility(View.INVISIBLE);
        ll_peer.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_mine.setTextColor(Color.BLACK);
        tv_peer.setTextColor(Color.BLACK);
    }

    private void getData() {
        String url = "https://203.0.113.10:7959/api/invite/list";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        // Each page request carries the token; a reply with code 40001 leads to showExit instead
        // of showing data.
        params.put("token", getToken());
        params.put("page", page);
        params.put("pagesize", pagesize);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The refresh time is updated only when the first page is fetched, which covers
                // both the first load and a pull-to-refresh.
                if (page == 1) {
                    lv_peer.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    InviteResult data = Tools.getGson().fromJson(json,
                            InviteResult.class);
                    if (data.getCode() == 0) {
                        // The page advances on any code 0 reply, even one with no data list.
                        page++;
                        if(data.getData() != null) {
                            listPeer.addAll(data.getData());
                            // A full page means more rows may follow: with pagesize 10, a reply of
                            // 10 items enables load-more, while 7 items disables it because the
                            // end was reached.
                            if (data.getData().size() >= pagesize) {
                                lv_peer.setPullLoadEnable(true);
                            } else {
                                lv_peer.setPullLoadEnable(false);
                            }
                        }
                        // The adapter is created on the first successful reply and reused
                        // afterwards, so later pages just notify it of the grown list.
                        if (adapterPeer == null) {
                            adapterPeer = new ConsultationListViewAdapter(ConsultationActivity.this, R.layout.consultation_item, listPeer, null);
                            lv_peer.setAdapter(adapterPeer);
                        } else {
                            adapterPeer.notifyDataSetChanged();
                        }
                    } else if (data.getCode() == 40001) {
                        // Code 40001 gets its own handling through showExit; any other non-zero
                        // code shows a retry message.
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged, leaving the list and page
                    // counter unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and failure alike, so both the refresh and load-more
                // indicators are always stopped.
                lv_peer.stopRefresh();
                lv_peer.stopLoadMore();
            }
        });
    }

    /**
     * Same flow as getData but for the mine tab, using pageMine, listMine, adapterMine and
     * lv_mine, and creating a ConsultationMineListViewAdapter with the mine item layout.
     */
    private void getMineData() {
        String url = "https://203.0.113.10:7959/api/invite/myInvitelist";
        Tools.print(url);
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");
        params.put("token", getToken());
        params.put("page", pageMine);
        params.put("pagesize", pagesize);
        HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (pageMine == 1) {
                    lv_mine.setRefreshTime(Tools.getRefresh());
                }
                String json = new String(responseBody);
                Tools.print(json);
                try {
                    InviteResult data = Tools.getGson().fromJson(json,
                            InviteResult.class);
                    if (data.getCode() == 0) {
                        // Advances the mine tab's own page counter, independent of the peer tab's.
                        pageMine++;
                        if(data.getData() != null) {
                            listMine.addAll(data.getData());
                            if (data.getData().size() >= pagesize) {
                                lv_mine.setPullLoadEnable(true);
                            } else {
                                lv_mine.setPullLoadEnable(false);
                            }
                        }
                        if (adapterMine == null) {
                            adapterMine = new ConsultationMineListViewAdapter(ConsultationActivity.this, R.layout.consultation_mine_item, listMine, null);
                            lv_mine.setAdapter(adapterMine);
                        } else {
                            adapterMine.notifyDataSetChanged();
                        }
                    } else if (data.getCode() == 40001) {
                        showExit();
                    } else {
                        showMessage("获取数据失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showMessage("请求失败，请重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lv_mine.stopRefresh();
                lv_mine.stopLoadMore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports back through the result code READ_FLAG with the row's position
        // and read status in the extras.
        if(resultCode == READ_FLAG && data != null) {
            Bundle bundle = data.getExtras();
            // The position is the listPeer index sent by itemClick, already shifted back by one.
            int pos = bundle.getInt("position");
            int readstatus = bundle.getInt("readStatus");
            listPeer.get(pos).setReadStatus(readstatus);
            // Status is optional in the result, so it is only overwritten when the detail screen
            // included it.
            if(bundle.containsKey("status")) {
                listPeer.get(pos).setStatus(bundle.getInt("status"));
            }
            adapterPeer.notifyDataSetChanged();
            Tools.print("position:"+pos);
        }
        // Redraws the peer list after any returning result, not only one carrying read data.
        if(adapterPeer != null)
            adapterPeer.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        boolean finishing = isFinishing(); // left by the user, not turned or closed by the system (BaseActivity.onDestroy finishes the screen)
        super.onDestroy();
        // back from a screen opened with no main screen behind it (e.g. from a notification) leads to the main screen
        if (finishing) {
            startMainActivity();
        }
    }

}
