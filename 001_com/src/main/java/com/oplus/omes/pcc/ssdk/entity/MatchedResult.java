/*
 * Pairs a list of MatchedText with a boolean given to the constructor; both can later be replaced
 * through setters.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.util.List;

public class MatchedResult {
    private List<MatchedText> matchedTexts;
    private boolean haveSenFieldData;

    /**
     * The hasSenFieldData argument fills field haveSenFieldData; the list is kept by reference, so
     * a null list is stored as null.
     */
    public MatchedResult(List<MatchedText> matchedTexts, boolean hasSenFieldData) {
        this.matchedTexts = matchedTexts;
        this.haveSenFieldData = hasSenFieldData;
    }

    public boolean isHaveSenFieldData() {
        return haveSenFieldData;
    }

    public List<MatchedText> getMatchedTexts() {
        return matchedTexts;
    }

    public void setHaveSenFieldData(boolean haveSenFieldData) {
        this.haveSenFieldData = haveSenFieldData;
    }

    public void setMatchedTexts(List<MatchedText> matchedTexts) {
        this.matchedTexts = matchedTexts;
    }
}
