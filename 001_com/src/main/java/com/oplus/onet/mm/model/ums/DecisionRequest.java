/*
 * Mutable data holder for a top-level record of two Strings, a long, two ints and a list of nested
 * IntentServiceBean entries, each with its own scalar fields and a list of Strings. Setters store
 * the given references and getters hand the same ones back, with no copying, checking or defaults
 * beyond Java's own (null for objects, 0 for numbers). No method reads another field, so the outer
 * record and its nested beans can be filled in any order. The outer toString renders the nested
 * beans through the list's own toString.
 */
package com.oplus.onet.mm.model.ums;


import java.util.List;

public class DecisionRequest {
    private String clientPkg;
    private String clientVc;
    /**
     * Held by reference, so adding to the list after setIntentServices changes what
     * getIntentServices and toString see; a null list is kept and printed as intentServices=null.
     */
    private List<IntentServiceBean> intentServices;
    private long lastDecideInCloudTime;
    private int numRanked;
    private int versionCode;

    public static class IntentServiceBean {
        private String action;
        private String domain;
        /**
         * An int here, while DecisionResult.IntentObject keeps intentId as a String, so matching
         * the two needs a conversion, e.g. 7 against "7".
         */
        private int intentId;
        private String policyName;
        private List<String> serviceList;

        public String getAction() {
            return this.action;
        }

        public String getDomain() {
            return this.domain;
        }

        public int getIntentId() {
            return this.intentId;
        }

        public String getPolicyName() {
            return this.policyName;
        }

        public List<String> getServiceList() {
            return this.serviceList;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setIntentId(int intentId) {
            this.intentId = intentId;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        public void setServiceList(List<String> serviceList) {
            this.serviceList = serviceList;
        }

        public String toString() {
            return new StringBuilder("IntentServiceBean{intentId=").append(this.intentId).append(", domain='")
                    .append(this.domain).append("', action='").append(this.action).append("', serviceList=")
                    .append(this.serviceList).append(", policyName='").append(this.policyName).append("'}").toString();
        }
    }


    public String getClientPkg() {
        return this.clientPkg;
    }

    public String getClientVc() {
        return this.clientVc;
    }

    public List<IntentServiceBean> getIntentServices() {
        return this.intentServices;
    }

    public long getLastDecideInCloudTime() {
        return this.lastDecideInCloudTime;
    }

    public int getNumRanked() {
        return this.numRanked;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setClientPkg(String clientPkg) {
        this.clientPkg = clientPkg;
    }

    public void setClientVc(String clientVc) {
        this.clientVc = clientVc;
    }

    public void setIntentServices(List<IntentServiceBean> intentServices) {
        this.intentServices = intentServices;
    }

    public void setLastDecideInCloudTime(long lastDecideInCloudTime) {
        this.lastDecideInCloudTime = lastDecideInCloudTime;
    }

    public void setNumRanked(int numRanked) {
        this.numRanked = numRanked;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Prints fields in a different order from their declaration; String fields are wrapped in
     * single quotes, so a null clientPkg shows as clientPkg='null'.
     */
    public String toString() {
        return new StringBuilder("DecisionRequest{lastDecideInCloudTime=").append(this.lastDecideInCloudTime)
                .append(", intentServices=").append(this.intentServices).append(", numRanked=").append(this.numRanked)
                .append(", versionCode=").append(this.versionCode).append(", clientPkg='").append(this.clientPkg)
                .append("', clientVc='").append(this.clientVc).append("'}").toString();
    }
}
