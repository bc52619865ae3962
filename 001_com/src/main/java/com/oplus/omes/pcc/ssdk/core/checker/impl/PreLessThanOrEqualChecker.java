/*
 * Passes input text no longer than the number in args, which is parsed once at construction after
 * super has stored it.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.core.checker.AbstractPreChecker;

public class PreLessThanOrEqualChecker extends AbstractPreChecker {
    private final Integer length = Integer.parseInt(args);

    public PreLessThanOrEqualChecker(String args) {
        super(args);
    }

    @Override
    public boolean preCheck(String text) {
        return text.length() <= length;
    }
}
