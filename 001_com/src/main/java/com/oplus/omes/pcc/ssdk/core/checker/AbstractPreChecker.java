/*
 * Base for checkers that screen input text before matching: it keeps the raw args string for
 * subclasses and accepts every match in the post-check.
 */
package com.oplus.omes.pcc.ssdk.core.checker;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public abstract class AbstractPreChecker implements IChecker {
    protected String args;

    public AbstractPreChecker(String args) {
        this.args = args;
    }

    @Override
    public boolean postCheck(MatchedText text) {
        return true;
    }
}
