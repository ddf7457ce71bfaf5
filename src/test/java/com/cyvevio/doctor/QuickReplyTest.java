/*
 * Tests the phrase lists kept on the phone: reminder texts, chat quick replies and decline
 * reasons. Each list shows three built-in phrases followed by the doctor's own. Own phrases are
 * added through a shared add screen and stored with ActiveAndroid, one table per kind. Picking a
 * phrase returns it to the calling screen, and on the reminder list an edit mode deletes own
 * phrases.
 */
package com.cyvevio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.britenor.android.library.movingdoctor.entity.DeclinedQuickReply;
import cn.britenor.android.library.movingdoctor.entity.QuickReply;
import cn.britenor.android.library.movingdoctor.entity.RemindQuickReply;

import com.activeandroid.query.Select;
import com.cyvevio.doctor.ui.AddIllnessActivity_;
import com.cyvevio.doctor.ui.DeclinedQuickReplyActivity_;
import com.cyvevio.doctor.ui.EditTextMatterActivity_;
import com.cyvevio.doctor.ui.QuickReplyActivity_;
import com.cyvevio.doctor.ui.RemindQuickReplyActivity_;

import java.util.List;

import org.junit.Test;

/** Canned phrases kept on the phone: reminder texts, chat quick replies and decline reasons. */
public class QuickReplyTest extends JobTest {

    private static String shown(Activity a) {
        // In the expected strings, each row's texts end with `|`.
        return screenRows((ListView) a.findViewById(R.id.lv_reply)).toString();
    }

    /** Adds a phrase through the add screen the list opens, and hands the return back to the list. */
    private static void addOwn(Activity list, String phrase) {
        click(list, R.id.tv_add);
        Intent addIntent = next(list);
        AddIllnessActivity_ add = start(AddIllnessActivity_.class, addIntent);
        type(add, R.id.et_reply, phrase);
        click(add, R.id.btn_save);
        assertEquals("保存成功", toast());
        returnTo(list, addIntent, add);
    }

    @Test
    public void pickAddAndDeleteReminderTexts() {
        logIn();
        int patient = store.addPatient("李患者", "13900000002");
        // Opens the reminder editor for a new reminder (`isModify` false) to the patient just
        // added.
        Intent write = new Intent(app(), EditTextMatterActivity_.class).putExtra("uid", patient).putExtra("isModify", false);
        EditTextMatterActivity_ edit = start(EditTextMatterActivity_.class, write);
        click(edit, R.id.btn_reply);
        Intent phrasesIntent = next(edit);
        RemindQuickReplyActivity_ phrases = start(RemindQuickReplyActivity_.class, phrasesIntent);
        assertEquals("[请按时服药|, 请按时复诊|, 请注意饮食清淡，多休息|]", shown(phrases));

        addOwn(phrases, "术后一周来换药");
        assertEquals("[请按时服药|, 请按时复诊|, 请注意饮食清淡，多休息|, 术后一周来换药|]", shown(phrases));
        // Only the doctor's own phrase is a database row. The three built-in phrases are not
        // stored.
        List<RemindQuickReply> kept = new Select().from(RemindQuickReply.class).execute();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).deleteFlag);

        click(phrases, R.id.btn_edit);
        assertEquals("完成", screenTexts(phrases.findViewById(R.id.btn_edit)).replace("|", ""));
        tap(phrases, R.id.lv_reply, 0);
        // In edit mode, tapping a built-in phrase is refused.
        assertEquals("系统回复不能删除", toast());
        tap(phrases, R.id.lv_reply, 3);
        assertEquals(3, ((ListView) phrases.findViewById(R.id.lv_reply)).getCount());
        // Tapping the doctor's own phrase, row 3, in edit mode removes it from both the list and
        // the table.
        assertTrue(new Select().from(RemindQuickReply.class).execute().isEmpty());
        phrases.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("编辑", screenTexts(phrases.findViewById(R.id.btn_edit)).replace("|", ""));
        assertFalse(phrases.isFinishing()); // back only left the edit mode

        // Outside edit mode, a tap picks the phrase. Row 1 ends up in the editor's remark field.
        tap(phrases, R.id.lv_reply, 1);
        returnTo(edit, phrasesIntent, phrases);
        assertEquals("请按时复诊", text(edit, R.id.et_remark));
    }

    @Test
    public void chatQuickRepliesAndDeclineReasonsAreKeptApart() {
        logIn();
        // as the chat screen opens it
        QuickReplyActivity_ replies = start(QuickReplyActivity_.class);
        assertEquals("[您好，请详细描述一下您的症状|, 请按时服药，注意休息|, 建议您到医院进一步检查|]", shown(replies));
        click(replies, R.id.tv_add);
        AddIllnessActivity_ empty = start(AddIllnessActivity_.class, next(replies));
        // A phrase made only of spaces counts as empty. The add screen refuses it and stays open.
        type(empty, R.id.et_reply, "  ");
        click(empty, R.id.btn_save);
        assertEquals("回复内容不能为空", toast());
        assertFalse(empty.isFinishing());
        addOwn(replies, "稍等，我在看您的检查单");
        tap(replies, R.id.lv_reply, 3);
        // Picking a chat reply returns it in the "content" extra with `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(replies).getResultCode());
        assertEquals("稍等，我在看您的检查单", shadowOf(replies).getResultIntent().getStringExtra("content"));

        // as the appointments screen opens it to decline
        DeclinedQuickReplyActivity_ reasons = start(DeclinedQuickReplyActivity_.class);
        assertEquals("[时间冲突，请另约时间|, 近期出诊已满|, 该病症不属于本科室范围|]", shown(reasons));
        addOwn(reasons, "本周停诊");
        // Each kind of phrase lands in its own table. Adding a decline reason does not touch the
        // chat or reminder tables.
        assertEquals(1, new Select().from(QuickReply.class).execute().size());
        assertEquals(1, new Select().from(DeclinedQuickReply.class).execute().size());
        assertTrue(new Select().from(RemindQuickReply.class).execute().isEmpty());

        // kept on the phone: a new screen shows it again
        DeclinedQuickReplyActivity_ later = start(DeclinedQuickReplyActivity_.class);
        // A fresh screen reads the stored phrase back from the database and lists it after the
        // three built-ins.
        assertEquals("[时间冲突，请另约时间|, 近期出诊已满|, 该病症不属于本科室范围|, 本周停诊|]", shown(later));
        tap(later, R.id.lv_reply, 1);
        assertEquals("近期出诊已满", shadowOf(later).getResultIntent().getStringExtra("content"));
    }
}
