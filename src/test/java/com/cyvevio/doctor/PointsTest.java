/*
 * Drives the doctor's points screens end to end against the test server's store: the workstation's
 * balance and pennant figures, the pennant list, the points history, the rules page and the
 * exchange form. Each test seeds points and pennants through `store`, then walks from screen to
 * screen. Each new screen is started from the intent the previous one fired (`next`,
 * `openForResult`), and results are handed back with `answer`. Outcomes are checked both on screen
 * and in the store, so a passing test shows the UI and the server agree.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvevio.doctor.ui.IntegralExchangeActivity_;
import com.cyvevio.doctor.ui.IntegralRuleActivity_;
import com.cyvevio.doctor.ui.MainActivity_;
import com.cyvevio.doctor.ui.MyIntegralActivity_;
import com.cyvevio.doctor.ui.MyPennantActivity_;

import org.junit.Test;

/** Issue 15, job 3: points history and balance, exchanging them, the rules, pennants; the workstation's figures. */
public class PointsTest extends JobTest {

    @Test
    public void pointsAreExchangedAndTheWorkstationFollows() {
        logIn();
        // The balance is the sum of all entries added here: 4000 + 1000 = 5000, which is what the
        // workstation must show.
        store.addPoints(doctor, "系统", 4000, "注册奖励");
        store.addPoints(doctor, "王患者", 1000, "患者评价");
        // Pennant counts add up the same way: 1 + 2 = 3 for the workstation's pennant figure.
        store.addPennant(doctor, "王患者", 1);
        store.addPennant(doctor, "李患者", 2);
        // Only the third text is set, and it becomes the rules page. Its rate of 100 points per 1
        // unit is the one the exchange form's conversion below agrees with.
        store.setTexts("", "", "<p>每100积分可兑换1元</p>");

        MainActivity_ main = start(MainActivity_.class);
        // The figures arrive asynchronously, so the test waits on the balance before reading the
        // other three views.
        waitFor(() -> text(main, R.id.tv_integral).equals("5000"));
        assertEquals("+5000", text(main, R.id.tv_integral_add));
        assertEquals("3", text(main, R.id.tv_banner));
        assertEquals("+3", text(main, R.id.tv_banner_add));

        click(main, R.id.ll_my_pennants);
        MyPennantActivity_ pennants = start(MyPennantActivity_.class, next(main));
        ListView pl = (ListView) pennants.findViewById(R.id.lv_my_pennant);
        // Two rows, one per pennant entry. Row 0 holds 李患者, the entry added second, with its count
        // of 2.
        waitFor(() -> rows(pl) == 2);
        assertEquals("3", text(pennants, R.id.tv_now_banner));
        assertEquals("李患者", rowText(pl, 0, R.id.tv_realname));
        assertEquals("2", rowText(pl, 0, R.id.tv_number));
        pennants.finish();

        click(main, R.id.ll_my_integral);
        MyIntegralActivity_ points = start(MyIntegralActivity_.class, next(main));
        ListView lv = (ListView) points.findViewById(R.id.lv_my_integral);
        waitFor(() -> rows(lv) == 2);
        assertEquals("5000", text(points, R.id.tv_now_integral));
        // Row 0 is the evaluation entry added last, not the sign-up bonus added first.
        assertEquals("王患者", rowText(lv, 0, R.id.tv_realname));
        assertEquals("患者评价", rowText(lv, 0, R.id.tv_title));
        assertEquals("1000", rowText(lv, 0, R.id.tv_integral_number));

        click(points, R.id.tv_integral_rule);
        IntegralRuleActivity_ rule = start(IntegralRuleActivity_.class, next(points));
        assertEquals("<p>每100积分可兑换1元</p>", SettingsTest.webText(rule, R.id.wv_integral));

        click(points, R.id.tv_exchange);
        // The exchange screen is opened for a result, so its finish can later be answered back to
        // the history screen.
        IntegralExchangeActivity_ exchange = openForResult(points, IntegralExchangeActivity_.class);
        assertEquals("5000", text(exchange, R.id.tv_integral));
        // The most that can be exchanged from a 5000 balance is shown as 3500. The third test's
        // limit check depends on this same figure.
        assertEquals("3500", text(exchange, R.id.tv_exchange));
        type(exchange, R.id.et_integral, "3000");
        // 3000 points typed shows 30.0, which is 3000 / 100 under the rate set above.
        assertEquals("30.0", text(exchange, R.id.et_exchange));
        type(exchange, R.id.et_alipay, "zhang@example.com");
        type(exchange, R.id.et_name, "张医生");
        click(exchange, R.id.btn_exchange);
        confirm();
        // A successful exchange closes the form. Waiting on `isFinishing` also waits out the
        // server round trip.
        waitFor(() -> exchange.isFinishing());
        assertEquals("兑换成功", toast());
        // The store's balance drops from 5000 to 5000 − 3000 = 2000. Element 1 of the recorded
        // exchange is the points and element 3 is the Alipay account.
        assertEquals(2000, store.user(doctor).integral);
        assertEquals("3000", store.exchanges.get(0)[1]);
        assertEquals("zhang@example.com", store.exchanges.get(0)[3]);
        answer(points, exchange);
        // Answering the history screen reloads its list. The exchange appears as a third row, at
        // the top, with a negative amount.
        waitFor(() -> rows(lv) == 3);
        assertEquals("-3000", rowText(lv, 0, R.id.tv_integral_number));
        new android.app.Instrumentation().callActivityOnResume(points); // back from the exchange screen
        assertEquals("2000", text(points, R.id.tv_now_integral));

        points.finish();
        main.getWork(); // back on the workstation, as its onResume does
        // After the exchange the workstation's increment figures read +0, while the balance
        // follows the store to 2000.
        waitFor(() -> text(main, R.id.tv_integral_add).equals("+0"));
        assertEquals("2000", text(main, R.id.tv_integral));
        assertEquals("+0", text(main, R.id.tv_banner_add));
    }

    @Test
    public void rulesWithHashAndPercentAndAFailedReloadAfterAnExchange() throws Exception {
        logIn();
        // The `#` and `%` in the markup must reach the web view unchanged, so the exact string is
        // compared.
        String html = "<p style=\"color:#f60\">每100积分可兑换1元，手续费0%</p>";
        store.setTexts("", "", html);
        assertEquals(html, SettingsTest.webText(start(IntegralRuleActivity_.class), R.id.wv_integral));

        store.addPoints(doctor, "系统", 5000, "注册奖励");
        // The workstation is never started here, so the balance it would leave in preferences is
        // written by hand. The exchange form reads its limits from that value.
        app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0).edit()
                .putString("integral", "5000").commit();
        MyIntegralActivity_ points = start(MyIntegralActivity_.class);
        ListView lv = (ListView) points.findViewById(R.id.lv_my_integral);
        // The bonus row must be shown before the exchange, so its absence later proves the list
        // was cleared.
        waitFor(() -> screenTexts(lv).contains("注册奖励"));
        click(points, R.id.tv_exchange);
        IntegralExchangeActivity_ exchange = openForResult(points, IntegralExchangeActivity_.class);
        type(exchange, R.id.et_integral, "3000");
        type(exchange, R.id.et_alipay, "a@b.cn");
        type(exchange, R.id.et_name, "张");
        click(exchange, R.id.btn_exchange);
        confirm();
        waitFor(() -> exchange.isFinishing()); // even with the workstation's figures never loaded
        serverDown(); // the list is reloaded and that fails: no old rows stay shown
        answer(points, exchange);
        waitFor(() -> "请求失败，请重试".equals(toast()));
        settle();
        // `settle` lets the failed reload finish before the list is checked for leftover rows.
        assertFalse(screenTexts(lv).contains("注册奖励"));
        answerAll("<html>502 Bad Gateway</html>"); // the rules under an error page: no crash
        // The rules screen must stay open even when every request answers with an HTML error page.
        assertFalse(start(IntegralRuleActivity_.class).isFinishing());
    }

    @Test
    public void exchangeChecksRefusalAndExpiredLogin() {
        logIn();
        store.addPoints(doctor, "系统", 5000, "注册奖励");
        app().getSharedPreferences(com.cyvevio.doctor.utils.Settings.preferencesName, 0).edit()
                .putString("integral", "5000").commit(); // the balance as the workstation leaves it
        MyIntegralActivity_ points = start(MyIntegralActivity_.class);
        click(points, R.id.tv_exchange);
        IntegralExchangeActivity_ exchange = openForResult(points, IntegralExchangeActivity_.class);
        // Each row holds the points, Alipay account and name to type, followed by the toast
        // expected. The rows hit the checks one at a time: empty points, under the 3000 minimum,
        // over the 3500 maximum, no account, no name.
        String[][] cases = {
                {"", "", "", "请输入要兑换的积分"},
                {"2999", "a@b.cn", "张", "每次至少要兑换3000积分"},
                {"3501", "a@b.cn", "张", "最只能兑换3500积分，请正确输入兑换积分。"},
                {"3000", "", "张", "请输入支付宝账号"},
                {"3000", "a@b.cn", "", "请输入姓名"}};
        for (String[] c : cases) {
            type(exchange, R.id.et_integral, c[0]);
            type(exchange, R.id.et_alipay, c[1]);
            type(exchange, R.id.et_name, c[2]);
            click(exchange, R.id.btn_exchange);
            assertEquals(c[3], toast());
        }
        // None of the refused attempts reached the server.
        assertTrue(store.exchanges.isEmpty());

        // The store's balance falls to 5000 − 4000 = 1000, while preferences still say 5000. The
        // form's own checks therefore pass and only the server refuses.
        store.addPoints(doctor, "", -4000, "已在别处兑换"); // spent meanwhile
        type(exchange, R.id.et_integral, "3000");
        type(exchange, R.id.et_alipay, "a@b.cn");
        type(exchange, R.id.et_name, "张");
        click(exchange, R.id.btn_exchange);
        confirm();
        waitFor(() -> "积分不足".equals(toast()));
        // A server refusal leaves the form open, so the same input can be sent again.
        assertTrue(!exchange.isFinishing());

        store.user(doctor).token = "expired";
        // The fields still hold the last values typed, so this resubmits a valid form that now
        // fails only on the token.
        click(exchange, R.id.btn_exchange);
        confirm();
        expiredLeadsToLogin(exchange);
    }
}
