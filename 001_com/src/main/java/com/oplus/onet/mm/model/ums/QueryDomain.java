/*
 * Mutable pair of a String and an int, set and read through plain accessors; toString gives
 * QueryDomain{domain='x', returnFlag=1} for domain "x" and flag 1.
 */
package com.oplus.onet.mm.model.ums;


public class QueryDomain {
    private String domain;
    private int returnFlag;

    public String getDomain() {
        return this.domain;
    }

    public int getReturnFlag() {
        return this.returnFlag;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setReturnFlag(int returnFlag) {
        this.returnFlag = returnFlag;
    }

    public String toString() {
        return new StringBuilder("QueryDomain{domain='").append(this.domain).append("', returnFlag=").append(this.returnFlag).append('}').toString();
    }
}
