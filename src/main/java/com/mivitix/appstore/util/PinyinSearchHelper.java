package com.mivitix.appstore.util;

import com.mivitix.appstore.model.AppInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Matches a lower-case a-z query against an app name's pinyin initials, full pinyin or Latin letters. */
public final class PinyinSearchHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private PinyinSearchHelper() {}

    public static boolean matches(AppInfo app, String query) {
        if (app == null || app.name == null || query == null || query.isEmpty()) {
            return false;
        }
        StringBuilder initials = new StringBuilder();
        StringBuilder full = new StringBuilder();
        StringBuilder latin = new StringBuilder();
        for (char c : app.name.toCharArray()) {
            char lower = Character.toLowerCase(c);
            if (lower >= 'a' && lower <= 'z') {
                latin.append(lower);
                initials.append(lower);
                full.append(lower);
                continue;
            }
            String pinyin = firstPinyin(c);
            if (pinyin != null && !pinyin.isEmpty()) {
                initials.append(pinyin.charAt(0));
                full.append(pinyin);
            }
        }
        return initials.indexOf(query) >= 0 || full.indexOf(query) >= 0 || latin.indexOf(query) >= 0;
    }

    private static String firstPinyin(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return all != null && all.length > 0 ? all[0].replace("u:", "v") : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
