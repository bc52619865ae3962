// Stand-in for the browser tools' random helpers, which can't be had: a random 15-digit IMEI whose last digit is the Luhn check digit.
package com.heytap.browser.tools.util;

import java.util.Random;

public final class RandomUtils {
    private static final Random RANDOM = new Random();

    private RandomUtils() {
    }

    public static String createRandomIMEI() {
        StringBuilder digits = new StringBuilder(15);
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int digit = RANDOM.nextInt(10);
            digits.append(digit);
            // Luhn: every second digit from the left (odd index) is doubled.
            int value = i % 2 == 1 ? digit * 2 : digit;
            sum += value > 9 ? value - 9 : value;
        }
        return digits.append((10 - sum % 10) % 10).toString();
    }
}
