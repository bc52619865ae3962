/*
 * Mutable holder for a String, a list of Strings and a second String, set and read through plain
 * accessors that keep the given references without copying or checks.
 */
package com.oplus.onet.mm.model.ums;


import java.util.List;

public class DiscoverOption {
    private List<String> action;
    private String domain;
    private String servicePkgId;

    public List<String> getAction() {
        return this.action;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getServicePkgId() {
        return this.servicePkgId;
    }

    public void setAction(List<String> action) {
        this.action = action;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setServicePkgId(String servicePkgId) {
        this.servicePkgId = servicePkgId;
    }

    /**
     * A null action list prints as action=null without quotes, while null Strings print inside
     * quotes as 'null'.
     */
    public String toString() {
        return new StringBuilder("DiscoverOption{domain='").append(this.domain).append("', action=")
                .append(this.action).append(", servicePkgId='").append(this.servicePkgId).append("'}").toString();
    }
}
