package com.oplus.omes.ssdk.desen.replace.prefixpreserve;

import com.oplus.omes.ssdk.desen.exception.DesensitizeException;
import com.oplus.omes.ssdk.desen.exception.ErrorCode;
import com.oplus.omes.ssdk.desen.replace.Replace;
import com.oplus.omes.ssdk.desen.util.SharedState;

public class PrefixPreserveMasker implements Replace {
    /**
     * Declared volatile so that double-checked locking in getInstance never lets another thread
     * see a partly built instance.
     */
    private static volatile PrefixPreserveMasker singleton;

    private static final double PRESERVE_RATE = 0.3;

    // 替换数字、字母和汉字
    private char charObfuscatedMap(char oldChar) {
        // Punctuation, spaces and any character outside the three handled ranges are returned as
        // they are.
        char newChar = oldChar;
        // 数字替换
        if (Character.isDigit(oldChar)) {
            // Math.random()*9+1 lies in [1,10), which the int cast turns into 1..9, and adding 48
            // gives '1'..'9', so a replaced digit is never '0'.
            newChar = (char) ((int) (Math.random() * 9.0 + 1.0) + 48);
        } else if ((oldChar >= 'a' && oldChar <= 'z') || (oldChar >= 'A' && oldChar <= 'Z')) {
            // 字母替换
            newChar = (char) ((int) (Math.random() * 26.0) + (oldChar <= 'Z' ? 'A' : 'a'));
        } else if (oldChar >= '\u4e00' && oldChar <= '\u9fa5') {
            // Listed address and date characters stay readable, so a masked address such as one
            // ending in 市 or 区 keeps its shape.
            for (char c : whiteList) {
                // 白名单字符不替换处理
                if (oldChar == c) {
                    return oldChar;
                }
            }
            // The index falls in [0, SharedState.count), so count must not exceed the size of
            // SharedState.list.
            int index = SharedState.random.nextInt(SharedState.count);
            newChar = (Character) SharedState.list.get(index);
        }
        return newChar;
    }

    // 地址及日期相关字符白名单
    private final char[] whiteList = new char[]{'年','月','日','省','市','区','县','镇','乡','旗','城','街','自','治','州','栋','楼'};

    private PrefixPreserveMasker() {
    }

    public static PrefixPreserveMasker getInstance() {
        if (singleton == null) {
            synchronized (PrefixPreserveMasker.class) {
                if (singleton == null) {
                    singleton = new PrefixPreserveMasker();
                }
            }
        }
        return singleton;
    }

    /**
     * 保留前缀明文，其余字符混淆
     */
    private String mask(String value, int preserveNum) {
        // Keeping the whole string would leave nothing masked, so this is rejected.
        if (preserveNum >= value.length()) {
            throw new DesensitizeException(ErrorCode.BIZ_DESENSITIZE_EXECUTE_ERROR,
                    String.format("preserveNum is invalid, num: %d, text: %d", preserveNum, value.length()));
        }
        char[] oldDataArr = new char[value.length()];
        // preserve prefix
        for (int i = 0; i < preserveNum; i++) {
            oldDataArr[i] = value.charAt(i);

        }
        // replace suffix
        for (int i = preserveNum; i < value.length(); i++) {
            char oldChar = value.charAt(i);
            oldDataArr[i] = charObfuscatedMap(oldChar);
        }
        return String.valueOf(oldDataArr);
    }

    @Override
    public String replace(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // For length 10, round(3.0) keeps 3 characters; for length 1, round(0.3) keeps 0. For any
        // positive length the kept count stays below the length, so the check in mask passes.
        int maskNum = (int) Math.round(value.length() * PRESERVE_RATE);
        return mask(value, maskNum);
    }
}
