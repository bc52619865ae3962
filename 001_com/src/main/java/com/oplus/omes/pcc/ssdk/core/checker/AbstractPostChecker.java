/*
 * Base for checkers that judge a match only after it is found: it keeps the raw args string and
 * lets every text through the pre-check.
 */
package com.oplus.omes.pcc.ssdk.core.checker;

public abstract class AbstractPostChecker implements IChecker {
    protected String args;

    public AbstractPostChecker(String args) {
        this.args = args;
    }

    @Override
    public boolean preCheck(String text) {
        return true;
    }
}
