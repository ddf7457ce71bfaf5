/*
 * Pins the behaviour of small helpers: the mobile number check, the MD5 digest and two Tools date
 * functions. Each test feeds fixed inputs and compares them with known outputs. The exception is
 * the refresh test, which compares against the current clock.
 */
package cn.britenor.android.library.movingdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.britenor.android.library.movingdoctor.utils.CheckFormat;
import cn.britenor.android.library.movingdoctor.utils.MD5Utils;
import cn.britenor.android.library.movingdoctor.utils.Tools;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {
    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        // Accepted here are 11 digits beginning 13 through 19. Rejected are a 12 prefix, 10 or 12
        // digits, a letter, and null, which must give false rather than throw.
        assertTrue(CheckFormat.isMobileNO("13812345678"));
        assertTrue(CheckFormat.isMobileNO("19912345678"));
        assertFalse(CheckFormat.isMobileNO("12812345678"));
        assertFalse(CheckFormat.isMobileNO("1381234567"));
        assertFalse(CheckFormat.isMobileNO("138123456789"));
        assertFalse(CheckFormat.isMobileNO("1381234567a"));
        assertFalse(CheckFormat.isMobileNO(null));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The digest is expected as 32 lower-case hex digits, and an empty input is accepted too.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.GetMD5Code("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.GetMD5Code(""));
    }

    @Test
    public void weekDayInBothPatterns() {
        assertEquals("周一", Tools.getWeekDayString("2015-01-05", "yyyy-MM-dd"));
        // The pattern argument decides how the date string is parsed, so one function handles both
        // the dash form and the 年月日 form. The weekday comes back as 周 followed by one character.
        assertEquals("周日", Tools.getWeekDayString("2015年01月04日", "yyyy年MM月dd日"));
        assertEquals("周六", Tools.getWeekDayString("2015-01-10", "yyyy-MM-dd"));
    }

    @Test
    public void refreshTextIsTheCurrentTime() {
        String text = Tools.getRefresh();
        // The text is the current time as yyyy-MM-dd HH:mm, and its date part must be today's.
        assertTrue(text, text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertTrue(text.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }
}
