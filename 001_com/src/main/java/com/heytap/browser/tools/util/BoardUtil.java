/*
 * Reports the device board name. A value set through setCustomBoard takes precedence when
 * non-null. Otherwise the system property is read fresh on every call, with a second property used
 * when the first is empty.
 */
package com.heytap.browser.tools.util;

import android.text.TextUtils;

import com.heytap.browser.tools.StringConstants;

public class BoardUtil {
    private static String sCustomBoard;

    public static String getBoard() {
        String str = sCustomBoard;
        if (str != null) {
            return str;
        }
        return getSystemBoard();
    }

    public static String getSystemBoard() {
        String board = SystemPropertiesReflect.get(StringConstants.BOARD_PROPERTY);
        if (TextUtils.isEmpty(board)) {
            board = SystemPropertiesReflect.get(StringConstants.BOARD_PROPERTY_FALLBACK);
        }
        return board;
    }

    public static void setCustomBoard(String str) {
        sCustomBoard = str;
    }

}
