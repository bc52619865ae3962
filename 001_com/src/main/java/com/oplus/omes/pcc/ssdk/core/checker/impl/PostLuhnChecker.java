/*
 * Accepts a match only when its digits, with whitespace removed, number at least eight and pass
 * the Luhn checksum. Any parse failure leaves it rejected.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.config.ConfigUtils;
import com.oplus.omes.pcc.ssdk.core.checker.AbstractPostChecker;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public class PostLuhnChecker extends AbstractPostChecker {
    public PostLuhnChecker(String args) {
        super(args);
    }

    @Override
    public boolean postCheck(MatchedText text) {
        String number = text.getText().replaceAll("[\\s]", "");
        boolean valid = false;
        try {
            // Fewer than eight characters is rejected outright, with no sum computed.
            if (!ConfigUtils.isStringEmpty(number) && number.length() >= 8) {
                char[] chars = number.toCharArray();
                int sum = 0;
                int doubledSum = 0;
                // walk from the rightmost digit, doubling every second one
                for (int index = chars.length - 1; index >= 0; index -= 2) {
                    sum += Integer.parseInt(String.valueOf(chars[index]));
                    if (index != 0) {
                        // When a doubled digit is above nine, nine is taken off, which equals
                        // adding its two digits: 7 doubles to 14, and 14 - 9 = 5 = 1 + 4.
                        int doubled = Integer.parseInt(String.valueOf(chars[index - 1])) * 2;
                        if (doubled >= 10) {
                            doubledSum = (doubled - 9) + doubledSum;
                        } else {
                            doubledSum = doubled + doubledSum;
                        }
                    }
                }
                // Example: for 79927398713 the undoubled digits give 42 and the doubled ones 28,
                // so the total is 70, a multiple of ten, and it passes.
                if ((sum + doubledSum) % 10 == 0) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            // A non-digit makes parseInt throw; the trace is printed and valid stays false.
            e.printStackTrace();
        }
        return valid;
    }
}
