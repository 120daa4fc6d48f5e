/*
 * Decides whether a search query matches an app name by building, for each character of the name,
 * the list of strings it may be typed as: a Latin letter stands for itself, a Chinese character
 * for each of its toneless pinyin readings or their first letters. matches tries the query against
 * the initials, the full readings and the plain Latin letters; contains and spells search the
 * readings for a contiguous spelling. Characters with neither a letter nor a reading, such as
 * digits or spaces, are dropped, so they never block a match.
 */
package com.mivitix.appstore.util;

import com.mivitix.appstore.model.AppInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/** Matches a lower-case a-z query against an app name's pinyin initials, full pinyin (any reading of each character) or Latin letters. */
public final class PinyinSearchHelper {

    /**
     * Shared output format, configured once in the static block: lower case and no tone marks, so
     * readings compare directly with a lower-case query.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private PinyinSearchHelper() {}

    /**
     * A null or empty query, a null app or a null name never matches. All built strings are lower
     * case, so a query with upper-case letters never matches.
     */
    public static boolean matches(AppInfo app, String query) {
        if (app == null || app.name == null || query == null || query.isEmpty()) {
            return false;
        }
        List<String[]> initials = new ArrayList<>();
        List<String[]> full = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        // Latin letters are also added to both reading lists, so mixed names match across scripts:
        // a name of two letters followed by two Chinese characters matches the letters typed plus
        // the two initials.
        for (char c : app.name.toCharArray()) {
            char lower = Character.toLowerCase(c);
            if (lower >= 'a' && lower <= 'z') {
                latin.append(lower);
                String[] letter = {String.valueOf(lower)};
                initials.add(letter);
                full.add(letter);
                continue;
            }
            String[] pinyin = allPinyin(c);
            if (pinyin != null && pinyin.length > 0) {
                String[] firstLetters = new String[pinyin.length];
                for (int i = 0; i < pinyin.length; i++) {
                    firstLetters[i] = pinyin[i].substring(0, 1);
                }
                initials.add(firstLetters);
                full.add(pinyin);
            }
        }
        return contains(initials, query) || contains(full, query) || latin.indexOf(query) >= 0;
    }

    /** True when the query occurs in the names spelt by some choice of one reading per character. */
    private static boolean contains(List<String[]> readings, String query) {
        // The match may start anywhere inside a character's reading, with offset o. Readings
        // {"wei"} then {"xin"} and query "eix": k 0, r "wei", o 1 gives n 2 and "ei" matches;
        // spells then needs "x" from character 1, and "xin" cut to one letter gives it.
        for (int k = 0; k < readings.size(); k++) {
            for (String r : readings.get(k)) {
                for (int o = 0; o < r.length(); o++) {
                    // n is limited by what is left of the query, so a query that ends inside this
                    // same reading succeeds as soon as spells sees pos equal to the query length.
                    int n = Math.min(r.length() - o, query.length());
                    if (query.regionMatches(0, r, o, n) && spells(readings, k + 1, query, n)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when query from pos on is spelt by readings from character k on (the last one may be cut short). */
    private static boolean spells(List<String[]> readings, int k, String query, int pos) {
        // The whole query has been used up, so the spelling is complete.
        if (pos == query.length()) {
            return true;
        }
        if (k == readings.size()) {
            return false;
        }
        for (String r : readings.get(k)) {
            // Each middle reading must match in full; only when the query runs out is the last one
            // allowed to be cut short to n letters.
            int n = Math.min(r.length(), query.length() - pos);
            if (query.regionMatches(pos, r, 0, n) && spells(readings, k + 1, query, pos + n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when pinyin4j has no reading for the character, which matches skips.
     */
    private static String[] allPinyin(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            for (int i = 0; all != null && i < all.length; i++) {
                // pinyin4j writes ü as "u:"; replacing it with "v" lets the query letter v match
                // such readings.
                all[i] = all[i].replace("u:", "v");
            }
            return all;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
