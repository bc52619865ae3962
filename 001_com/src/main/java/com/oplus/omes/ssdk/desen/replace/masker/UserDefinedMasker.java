/*
 * Masks personal data by keeping a head, starring a counted span and keeping the rest. The span is
 * chosen from the input length, the data type and two caller positions. Only the four-argument
 * replace does this work; the one-argument Replace override returns null. Email and Birthday data
 * go through spcialDataMask, which leaves separators visible and lengthens the span for each one
 * it keeps. Other types are rebuilt from RecognitionHelper prefix and suffix pieces around a run
 * of stars.
 */
package com.oplus.omes.ssdk.desen.replace.masker;

import com.oplus.omes.pcc.ssdk.util.RecognitionHelper;
import com.oplus.omes.ssdk.desen.constant.SensitiveTypeEnum;
import com.oplus.omes.ssdk.desen.replace.Replace;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义字符脱敏
 */
public class UserDefinedMasker implements Replace {
    private volatile static UserDefinedMasker singleton;

    /**
     * Copies userdata, keeping the first ReserverHeadInfoBeginIndex characters as they are. It
     * then stars the next maskDigits characters, except those in SpecilCharcterlist, which are
     * copied unchanged; every character after the span is also copied.
     */
    private String spcialDataMask(final String userdata, final int ReserverHeadInfoBeginIndex, int maskDigits, final List<Character> SpecilCharcterlist) {
        // A null or empty list yields null rather than a masked string.
        if (SpecilCharcterlist == null || SpecilCharcterlist.size() < 1) {
            return null;
        }
        int maskDigitsIndex = maskDigits;
        StringBuilder sb = new StringBuilder(userdata.length());
        for (int i = 0; i < userdata.length(); i++) {
            char c = userdata.charAt(i);
            if (ReserverHeadInfoBeginIndex != -1 && (i + 1) <= ReserverHeadInfoBeginIndex) {
                //Reserve characters in 0-ReserverHeadInfoBeginIndex
                sb.append(c);
                continue;
            }
            // The value i + 1 - head is the 1-based position inside the span. It is compared with
            // a limit that grows each time a separator is kept.
            if (maskDigitsIndex > 0 && (i + 1 - ReserverHeadInfoBeginIndex) <= maskDigitsIndex) {
                // mask character in ReverseHeadInfoBeginIndex - maskDigitsIndex
                boolean bIsSpecialChar = false;
                for (char temp : SpecilCharcterlist) {
                    if (c == temp) {
                        sb.append(temp);
                        // Widening the span keeps the star count at maskDigits: for ab.cd with
                        // head 1 and 3 digits, the result is a*.**.
                        maskDigitsIndex++;
                        bIsSpecialChar = true;
                        break;
                    }
                }
                if (!bIsSpecialChar) {
                    sb.append("*");
                }
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public String replace(String input) {
        return null;
    }

    /**
     * The two positions act as 1-based inclusive bounds of the starred span. They are used only
     * when both are positive and the input is longer than 5. For non-empty input, the head, star
     * and tail counts always add up to the input length. dataType must not be null, because both
     * equals and the switch dereference it.
     */
    public String replace(String input, String dataType, int ReserverHeadInfoBeginIndex, int ReserverTailInfoEndIndex) {
        int maskigits = 0;
        int reserveBeginIndex = 4;
        int reserveEndIndex = 0;
        if (ReserverHeadInfoBeginIndex <= 0 || ReserverTailInfoEndIndex <= 0) {
            // CommonNumber keeps only the first character, for example "12345" becomes "1****". An
            // empty input masks nothing.
            if (dataType.equals(SensitiveTypeEnum.CommonNumber.name())) {
                // 通用数字保留首位，其余字符都*
                maskigits = Math.max(0, input.length() - 1);
                String headInfo = RecognitionHelper.takePrefix(input, 1);
                StringBuilder sb = new StringBuilder(maskigits);
                for (int j = 0; j < maskigits; j++) {
                    sb.append("*");
                }
                return headInfo.concat(sb.toString()).concat(RecognitionHelper.takeSuffix(input, 0));
            }
            // Outside CommonNumber the fixed rules go by length. Length 1 gives one star. Length 2
            // gives two stars, or for Name a head of 1 and one star. Lengths 3 to 5 give a head of
            // 2, and lengths above 5 give a head of 4, so a 7-character value gets 4 head
            // characters and 3 stars.
            if (input.length() > 5 || 2 >= input.length()) {
                if (input.length() <= 2) {
                    if (input.length() == 1) {
                        reserveEndIndex = 0;
                        reserveBeginIndex = 0;
                        maskigits = 1;
                    } else {
                        if (dataType.equals("Name")) {
                            reserveBeginIndex = 1;
                            reserveEndIndex = 0;
                            maskigits = Math.max(0, input.length() - 1);
                        } else {
                            reserveBeginIndex = 0;
                            reserveEndIndex = 0;
                            maskigits = 2;
                        }
                    }
                } else {
                    reserveBeginIndex = 4;
                    reserveEndIndex = 0;
                    maskigits = input.length() - 4;
                }
            } else {
                reserveBeginIndex = 2;
                reserveEndIndex = 0;
                maskigits = input.length() - 2;
            }
        } else {
            // Short inputs ignore the positions and follow the same length rules as above.
            if (input.length() <= 5) {
                if (input.length() <= 2) {
                    if (input.length() == 1) {
                        reserveBeginIndex = 0;
                        reserveEndIndex = 0;
                        maskigits = 1;
                    } else {
                        if (dataType.equals("Name")) {
                            reserveBeginIndex = 1;
                            reserveEndIndex = 0;
                            maskigits = Math.max(0, input.length() - 1);
                        } else {
                            reserveBeginIndex = 0;
                            reserveEndIndex = 0;
                            maskigits = 2;
                        }
                    }
                } else {
                    reserveBeginIndex = 2;
                    reserveEndIndex = 0;
                    maskigits = input.length() - 2;
                }
            } else {
                // Positions convert to counts: for an 11-character value with positions 4 and 7,
                // the head is 3, the stars 4 and the tail 4.
                reserveBeginIndex = ReserverHeadInfoBeginIndex - 1;
                reserveEndIndex = input.length() - ReserverTailInfoEndIndex;
                maskigits = ReserverTailInfoEndIndex - ReserverHeadInfoBeginIndex + 1;
            }
        }
        // Email keeps '@' and '.', and Birthday keeps '.', '/' and '-'. Other types match no case
        // and leave the list empty.
        List<Character> specialCharList = new ArrayList<>(4);
        switch (dataType) {
            case "Email":
                specialCharList.add('@');
                specialCharList.add('.');
                break;
            case "Birthday":
                specialCharList.add('.');
                specialCharList.add('/');
                specialCharList.add('-');
                break;
            default:
                break;
        }
        // Plain path: the head comes from takePrefix, then maskigits stars, then the tail from
        // takeSuffix with reserveEndIndex.
        if (specialCharList.size() == 0) {
            String headInfo = RecognitionHelper.takePrefix(input, reserveBeginIndex);
            StringBuilder sb = new StringBuilder(maskigits);
            for (int j = 0; j < maskigits; j++) {
                sb.append("*");
            }
            return headInfo.concat(sb.toString()).concat(RecognitionHelper.takeSuffix(input, reserveEndIndex));
        }
        // reserveEndIndex is not passed on here; spcialDataMask copies every character past the
        // span.
        return spcialDataMask(input, reserveBeginIndex, maskigits, specialCharList);
    }

    /**
     * Single-separator form of the list version above, with the same head, span and widening
     * rules.
     */
    private String spcialDataMask(String userdata, int ReserverHeadInfoBeginIndex, int maskDigits, char specialCharcter) {
        StringBuilder sb = new StringBuilder(userdata.length());
        int maskDigitsIndex = maskDigits;
        for (int i = 0; i < userdata.length(); i++) {
            char c = userdata.charAt(i);
            if (ReserverHeadInfoBeginIndex != -1 && (i + 1) <= ReserverHeadInfoBeginIndex) {
                //Reserve characters in 0-ReserverHeadInfoBeginIndex
                sb.append(c);
                continue;
            }
            if (maskDigitsIndex > 0 && (i + 1 - ReserverHeadInfoBeginIndex) <= maskDigitsIndex) {
                // mask character in ReverseHeadInfoBeginIndex - maskDigitsIndex
                if (c == specialCharcter) {
                    sb.append(specialCharcter);
                    maskDigitsIndex++;
                } else {
                    sb.append("*");
                }
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the volatile field.
     */
    public static UserDefinedMasker getInstance() {
        if (singleton == null) {
            synchronized (UserDefinedMasker.class) {
                if (singleton == null) {
                    singleton = new UserDefinedMasker();
                }
            }
        }
        return singleton;
    }
}
