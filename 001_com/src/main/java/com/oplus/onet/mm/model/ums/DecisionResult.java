/*
 * Mutable data holder for a nested result tree: a long plus a list of IntentObject, each holding a
 * list of ServiceObject, which in turn holds one ExtInfo and a list of ScoreBrief entries that can
 * nest further ScoreBrief lists. Each class only stores and returns what its setters are given,
 * with no copies, checks or links back to a parent, so the tree can be built top-down or bottom-up
 * in any order. Each toString prints its own fields and reaches the children's toString through
 * list and object string conversion, so printing the outer result walks the whole tree.
 */
package com.oplus.onet.mm.model.ums;



import java.util.List;
import java.util.Map;

public class DecisionResult {
    private long cloudTime;
    private List<IntentObject> intentInfo;

    public static class ExtInfo {
        private int displayMode;
        /**
         * A single String, not a list, so the class keeps whatever text is set without parsing it.
         */
        private String expIds;

        public int getDisplayMode() {
            return this.displayMode;
        }

        public String getExpIds() {
            return this.expIds;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        public void setExpIds(String expIds) {
            this.expIds = expIds;
        }

        public String toString() {
            return new StringBuilder("ExtInfo{displayMode=").append(this.displayMode).append(", expIds='").append(this.expIds).append("'}").toString();
        }
    }

    public static class IntentObject {
        private String action;
        private String domain;
        /**
         * A String, unlike the int intentId in DecisionRequest.IntentServiceBean, so a lookup
         * across the two must convert, e.g. "7" back to 7 with Integer.parseInt.
         */
        private String intentId;
        private List<ServiceObject> serviceList;

        public String getAction() {
            return this.action;
        }

        public String getDomain() {
            return this.domain;
        }

        public String getIntentId() {
            return this.intentId;
        }

        public List<ServiceObject> getServiceList() {
            return this.serviceList;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setIntentId(String intentId) {
            this.intentId = intentId;
        }

        public void setServiceList(List<ServiceObject> serviceList) {
            this.serviceList = serviceList;
        }

        public String toString() {
            return "IntentObject{intentId='" + this.intentId + "', action='" + this.action + "', domain='"
                    + this.domain + "', serviceList=" + this.serviceList + "}";
        }
    }

    public static class ScoreBrief {
        private String decisionDimension;
        /**
         * Self-referencing list: each entry is another ScoreBrief with its own hiddenDetails, so
         * the tree can reach any depth; it must stay free of cycles, because toString recurses
         * into it and a loop would end in StackOverflowError.
         */
        private List<ScoreBrief> hiddenDetails;
        private float score;
        private float weight;

        public String getDecisionDimension() {
            return this.decisionDimension;
        }

        public List<ScoreBrief> getHiddenDetails() {
            return this.hiddenDetails;
        }

        public float getScore() {
            return this.score;
        }

        public float getWeight() {
            return this.weight;
        }

        public void setDecisionDimension(String decisionDimension) {
            this.decisionDimension = decisionDimension;
        }

        public void setHiddenDetails(List<ScoreBrief> hiddenDetails) {
            this.hiddenDetails = hiddenDetails;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public String toString() {
            return "ScoreBrief{score=" + this.score + ", decisionDimension='" + this.decisionDimension + "', weight="
                    + this.weight + ", hiddenDetails=" + this.hiddenDetails + "}";
        }
    }

    public static class ServiceObject {
        /**
         * Raw Map, so keys and values come back as Object and callers must cast them; a wrong cast
         * fails only at the point of use with ClassCastException.
         */
        private Map bizData;
        private String decisionPolicyId;
        /**
         * A single nested ExtInfo that stays null until setExtInfo is called; toString then prints
         * extInfo=null rather than failing.
         */
        private ExtInfo extInfo;
        private List<ScoreBrief> scoreBrief;
        private String serviceId;

        public Map getBizData() {
            return this.bizData;
        }

        public String getDecisionPolicyId() {
            return this.decisionPolicyId;
        }

        public ExtInfo getExtInfo() {
            return this.extInfo;
        }

        public List<ScoreBrief> getScoreBrief() {
            return this.scoreBrief;
        }

        public String getServiceId() {
            return this.serviceId;
        }

        public void setBizData(Map bizData) {
            this.bizData = bizData;
        }

        public void setDecisionPolicyId(String decisionPolicyId) {
            this.decisionPolicyId = decisionPolicyId;
        }

        public void setExtInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
        }

        public void setScoreBrief(List<ScoreBrief> scoreBrief) {
            this.scoreBrief = scoreBrief;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String toString() {
            return "ServiceObject{serviceId='" + this.serviceId + "', bizData=" + this.bizData
                    + ", decisionPolicyId='" + this.decisionPolicyId + "', extInfo=" + this.extInfo + ", scoreBrief="
                    + this.scoreBrief + "}";
        }
    }


    public long getCloudTime() {
        return this.cloudTime;
    }

    public List<IntentObject> getIntentInfo() {
        return this.intentInfo;
    }

    public void setCloudTime(long cloudTime) {
        this.cloudTime = cloudTime;
    }

    public void setIntentInfo(List<IntentObject> intentInfo) {
        this.intentInfo = intentInfo;
    }

    /**
     * Closes with the char '}' and prints the long in decimal, e.g.
     * DecisionResult{intentInfo=null, cloudTime=0} for a fresh instance.
     */
    public String toString() {
        return new StringBuilder("DecisionResult{intentInfo=").append(this.intentInfo).append(", cloudTime=").append(this.cloudTime).append('}').toString();
    }
}
