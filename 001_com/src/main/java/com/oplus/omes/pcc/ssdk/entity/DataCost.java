/*
 * Two boxed Long costs, tokenize and recognize, both null until set; unboxing an unset one throws
 * NullPointerException.
 */
package com.oplus.omes.pcc.ssdk.entity;

public class DataCost {
    private Long tokenizeCost;
    private Long recognizeCost;

    public Long getRecognizeCost() {
        return recognizeCost;
    }

    public Long getTokenizeCost() {
        return tokenizeCost;
    }

    public void setRecognizeCost(Long recognizeCost) {
        this.recognizeCost = recognizeCost;
    }

    public void setTokenizeCost(Long tokenizeCost) {
        this.tokenizeCost = tokenizeCost;
    }
}
