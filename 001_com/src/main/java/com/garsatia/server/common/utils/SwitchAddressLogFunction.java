/*
 * Holds an option-code string and a selector, and on invoke returns either a switch-address result
 * line or a line that reports whether the codes are null or empty.
 */
package com.garsatia.server.common.utils;


import kotlin.jvm.functions.Function0;

import text.StringFormatter;

public final class SwitchAddressLogFunction implements Function0 {
    public SwitchAddressLogFunction(String optionCodes, int selectorType) {
        this.selectorType = selectorType;
        this.optionCodes = optionCodes;
    }

    @Override
    public final Object invoke() {
        // Selector 0 passes the codes to StringFormatter.concat with the result prefix; any other
        // value builds the expire-algorithm line.
        switch (this.selectorType) {
            case 0:
                return StringFormatter.concat("checkAndSetSwitchAddressToCar result: ", this.optionCodes);
            default:
                String str = this.optionCodes;
                // The flag starts true and is cleared only for a non-null, non-empty string, so
                // null and "" both give true while "A1" gives false.
                boolean isNullOrEmpty = true;
                if (!(str == null || str.length() == 0)) {
                    isNullOrEmpty = false;
                }
                return "[getExpireAlgorithm] optionCodes.isNullOrEmpty() :" + isNullOrEmpty + " optionCodes:" + this.optionCodes;
        }
    }

    public final String optionCodes;
    public final int selectorType;
}
