/*
 * Accepts a match only if its text has at least as many characters as the number given in args.
 */
package com.oplus.omes.pcc.ssdk.core.checker.impl;

import com.oplus.omes.pcc.ssdk.core.checker.AbstractPostChecker;
import com.oplus.omes.pcc.ssdk.core.checker.IChecker;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public class PostGreaterThanOrEqualChecker extends AbstractPostChecker implements IChecker {
    /**
     * Runs after super has stored args, so the number is parsed once at construction; args that
     * are not a number throw NumberFormatException there.
     */
    private final Integer length = Integer.parseInt(args);

    public PostGreaterThanOrEqualChecker(String args) {
        super(args);
    }

    @Override
    public boolean postCheck(MatchedText text) {
        return text.getText().length() >= length;
    }
}
