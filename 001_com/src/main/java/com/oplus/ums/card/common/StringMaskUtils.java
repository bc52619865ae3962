package com.oplus.ums.card.common;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

public final class StringMaskUtils {

    @JvmStatic
    @Nullable
    public static final String trimOrNull(@Nullable String str) {
        String trimmed;
        
        if (str != null) {
            
            trimmed = kotlin.text.q_2.Z(str);
        } else {
            trimmed = null;
        }
        
        return trimmed;
    }

    @JvmStatic
    @Nullable
    public static final String maskEvenChars(@Nullable String str) {
        if (str == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        
        int i2 = str.length();
        while (i < i2) {
            char charAt = str.charAt(i);
            if (i % 2 == 0) {
                charAt = '*';
            }
            stringBuffer.append(charAt);
            i++;
        }
        
        String stringBuffer2 = stringBuffer.toString();
        return stringBuffer2;
    }

    @JvmStatic
    @Nullable
    public static final String trimText(@Nullable String str) {
        return str != null ? kotlin.text.q_2.Z(str) : null;
    }
}
