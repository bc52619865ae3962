/*
 * Finds the first contiguous run of characters that a SegmentEnum accepts in a string. A set of
 * regular expressions is compiled once when the class is first loaded.
 */
package com.oplus.omes.pcc.ssdk.util;

import com.oplus.omes.pcc.ssdk.constant.SegmentEnum;

import java.util.regex.Pattern;

public abstract class PatternUtils {
    static {
        Pattern.compile("[A-Za-z]");
        Pattern.compile("[0-9A-Za-z]");
        Pattern.compile("[0-9]");
        Pattern.compile("[^A-Za-z]");
        Pattern.compile("[^0-9]");
        Pattern.compile("(?<=[\\u4e00-\\u9fa5g-zG-Z/.;@-])");
        Pattern.compile("[\\u4e00-\\u9fa5]");
        Pattern.compile("[^0-9A-Za-z\\u4e00-\\u9fa5]");
        Pattern.compile("[^0-9A-Za-z]").matcher("");
        Pattern.compile(".*[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f\\\\]+.*").matcher("");
        Pattern.compile("[\\u4e00-\\u9fa5]+?").matcher("");
        Pattern.compile("((13[0-9]|14[57]|15[0-35-9]|17[026-8]|18[0-9]|19[0-9])[0-9]{8}(?!\\d))|(0(13[0-9]|14[57]|15[0-35-9]|17[026-8]|18[0-9]|19[0-9])[0-9]{8}(?!\\d))|(086(13[0-9]|14[57]|15[0-35-9]|17[026-8]|18[0-9]|19[0-9])[0-9]{8}(?!\\d))|(\\+86(13[0-9]|14[57]|15[0-35-9]|17[026-8]|18[0-9]|19[0-9])[0-9]{8}(?!\\d))").matcher("");
        Pattern.compile("(?<!\\d)(13[0-9]|14[57]|15[0-35-9]|17[026-8]|18[0-9]|19[0-9])[0-9]{8}(?!\\d)").matcher("");
        Pattern.compile("^[\\u4e00-\\u9fa5]+$").matcher("");
        Pattern.compile("(((19[4-9][0-9])|([2-9][0-9][0-9][0-9]))([-|/|\u5e74|.]?)\\d{1,2}([-|/|\u6708|.]?)\\d{1,2}([\u65e5]?))|\\d{2}([-|/])\\d{2}([-|/])((19[4-9][0-9])|([2-9][0-9][0-9][0-9]))").matcher("");
    }

    /**
     * Returns the first maximal run of accepted characters. It returns null when no character is
     * accepted, including for an empty string, and a null input throws NullPointerException.
     */
    public static String extractSegment(String input, SegmentEnum segmentEnum) {
        char[] chars = input.toCharArray();
        int matchCount = 0;
        int index = 0;
        int start = -1;
        for (char c : chars) {
            // index counts only rejected characters. Before the run begins, that count equals the
            // position of the first accepted character, so start holds the run's position.
            if (segmentEnum.matches(c)) {
                if (start == -1) {
                    start = index;
                }
                matchCount++;
            } else {
                index++;
                if (start != -1) {
                    // The first rejected character after a run ends the scan, so later runs are
                    // ignored. For "ab12cd34" with a digit segment, start is 2, matchCount is 2
                    // and the result is "12".
                    break;
                }
            }
        }
        if (start == -1 || matchCount == 0) {
            return null;
        }
        return input.substring(start, start + matchCount);
    }
}
