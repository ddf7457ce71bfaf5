// Replacement of pinyin4android for this app, handing on to pinyin4j: each Chinese character becomes its
// first reading in lower-case pinyin without tone ("ü" as "v") followed by a space, Latin letters are
// lower-cased, other characters are kept; the result is trimmed ("张三" -> "zhang san").
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtil() {
    }

    public static String toPinyin(Context context, String hanzi) {
        StringBuilder pinyin = new StringBuilder();
        try {
            for (char c : hanzi.toCharArray()) {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (readings != null && readings.length > 0) {
                    pinyin.append(readings[0]).append(' ');
                } else {
                    pinyin.append(c >= 'A' && c <= 'Z' ? Character.toLowerCase(c) : c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
        return pinyin.toString().trim();
    }
}
