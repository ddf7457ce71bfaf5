package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.cyvevio.doctor.ui.ArticleDetailActivity_;
import com.cyvevio.doctor.ui.HealthCircleActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.PublishArticleActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 15, job 2: the health circle: the Mine tab's new-article point, reading, deleting my own, publishing. */
public class ArticleTest extends JobTest {

    /**
     * The list is expected newest first, so "theirs" (added last) is row 0 and "mine" is row 1.
     * "mine" has an empty title, so its row must hide tv_title.
     */
    @Test
    public void newArticlePointThenReadDeleteAndPublish() {
        logIn();
        // peer is a second doctor, so articles by that doctor must show no delete button for the
        // logged-in doctor.
        int peer = store.addDoctor("李医生", "13800000002", "123456");
        int mine = store.addArticle(doctor, "", "今天门诊很忙");
        int theirs = store.addArticle(peer, "春季养生", "多喝水，早睡早起。");

        MainActivity_ main = start(MainActivity_.class);
        click(main, R.id.fl_mine);
        // The point is set only after the newest article is fetched in the background, so this
        // waits rather than asserts at once.
        waitFor(() -> main.findViewById(R.id.iv_mine_point).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_notices).getVisibility());

        click(main, R.id.ll_health_circle);
        HealthCircleActivity_ circle = start(HealthCircleActivity_.class, next(main));
        ListView lv = (ListView) circle.findViewById(R.id.lv_health_circle);
        waitFor(() -> rows(lv) == 2);
        // Once the circle has listed both articles, the next check must clear both the tab's point
        // and the notices icon.
        main.getNewArticle(); // as the Mine tab does on coming back: the article was seen
        waitFor(() -> main.findViewById(R.id.iv_mine_point).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.iv_notices).getVisibility());
        assertEquals("春季养生", rowText(lv, 0, R.id.tv_title));
        assertEquals("李医生", rowText(lv, 0, R.id.tv_realname));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_delete).getVisibility()); // not mine
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_title).getVisibility()); // no title
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.btn_delete).getVisibility());

        // Position 1 is what selects row 0 here, as the healthArticleId check below requires.
        lv.performItemClick(row(lv, 0), 1, 0);
        ArticleDetailActivity_ detail = start(ArticleDetailActivity_.class, next(circle));
        assertEquals(theirs, detail.getIntent().getIntExtra("healthArticleId", 0));
        waitFor(() -> text(detail, R.id.tv_title).equals("春季养生"));
        assertEquals("李医生", text(detail, R.id.tv_name));
        assertEquals("多喝水，早睡早起。", text(detail, R.id.tv_content));
        // Articles are stored as they are added, so the detail date must be today's date in this
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(detail, R.id.tv_date));

        // Row 1 is the logged-in doctor's own article, the only row with a delete button.
        row(lv, 1).findViewById(R.id.btn_delete).performClick();
        assertEquals("删除该公告？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        waitFor(() -> rows(lv) == 1);
        assertEquals(1, store.articles.size());
        // Only "theirs" may remain, which proves the delete reached the server and not just the
        // list.
        assertTrue(store.articles.get(0).id != mine);

        click(circle, R.id.iv_add);
        PublishArticleActivity_ publish = openForResult(circle, PublishArticleActivity_.class);
        type(publish, R.id.et_title, "流感季提醒");
        type(publish, R.id.et_content, "请按时接种流感疫苗。");
        click(publish, R.id.btn_send);
        // Sending is asynchronous, and the publish screen finishes only after the server accepts
        // the article.
        waitFor(() -> publish.isFinishing());
        assertEquals("发表成功", toast());
        // Handing the result to the circle makes it reload, so both rows are there with no wait.
        answer(circle, publish);
        assertEquals(2, rows(lv));
        assertEquals("流感季提醒", rowText(lv, 0, R.id.tv_title));
        assertEquals("张医生", rowText(lv, 0, R.id.tv_realname));
        assertEquals("请按时接种流感疫苗。", store.articles.get(1).contents);
        assertEquals(doctor, store.articles.get(1).uid);
        main.getNewArticle(); // my own new article lights no point
        // last_article_id still advances to the doctor's own article, so it will not later count
        // as new.
        waitFor(() -> app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0)
                .getInt("last_article_id", 0) == store.articles.get(1).id);
        assertEquals(View.GONE, main.findViewById(R.id.iv_mine_point).getVisibility());
    }

    @Test
    public void publishingAfterTheListFailedToLoad() throws Exception {
        logIn();
        serverDown();
        HealthCircleActivity_ circle = start(HealthCircleActivity_.class);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        // The server address is restored only after the circle's load has failed. The publish then
        // succeeds while the circle still holds nothing.
        System.setProperty("movingdoctor.server", server.base());
        click(circle, R.id.iv_add);
        PublishArticleActivity_ publish = openForResult(circle, PublishArticleActivity_.class);
        type(publish, R.id.et_title, "流感季提醒");
        type(publish, R.id.et_content, "请按时接种流感疫苗。");
        click(publish, R.id.btn_send);
        waitFor(() -> publish.isFinishing());
        answer(circle, publish);
        // A result arriving after a failed load must not close the circle.
        assertTrue(!circle.isFinishing());
        ListView lv = (ListView) circle.findViewById(R.id.lv_health_circle);
        // After the failed load, only a pull-down brings the new article into the list.
        pullDown(lv);
        waitFor(() -> rows(lv) == 1);
        assertEquals("流感季提醒", rowText(lv, 0, R.id.tv_title));
    }

    @Test
    public void publishChecksRefusedDeleteAndExpiredLogin() {
        logIn();
        store.addArticle(doctor, "旧文", "内容");
        HealthCircleActivity_ circle = start(HealthCircleActivity_.class);
        ListView lv = (ListView) circle.findViewById(R.id.lv_health_circle);
        waitFor(() -> rows(lv) == 1);

        // The server no longer has the article, so the delete must be refused with a toast and the
        // row kept.
        store.articles.clear(); // removed meanwhile (e.g. on another device)
        row(lv, 0).findViewById(R.id.btn_delete).performClick();
        confirm();
        waitFor(() -> "获取数据失败，请重试".equals(toast()));
        assertEquals(1, rows(lv));

        click(circle, R.id.iv_add);
        PublishArticleActivity_ publish = openForResult(circle, PublishArticleActivity_.class);
        // 31 characters, one over the 30-character limit.
        type(publish, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        type(publish, R.id.et_content, "内容");
        click(publish, R.id.btn_send);
        assertEquals("标题字数为30字之内", toast());
        // With both fields empty, the content check is the one reported.
        type(publish, R.id.et_title, "");
        type(publish, R.id.et_content, "");
        click(publish, R.id.btn_send);
        assertEquals("请输入内容", toast());
        // Neither rejected attempt may reach the server.
        assertTrue(store.articles.isEmpty());

        // Any token the server does not know counts as expired. Opening the circle again must then
        // lead to login.
        store.user(doctor).token = "expired";
        HealthCircleActivity_ again = start(HealthCircleActivity_.class);
        expiredLeadsToLogin(again);
    }
}
