/*
 * Wraps a list of intent results. Each result is a plain bean with a long id, a float score,
 * several Strings and two raw Maps, and its toString prints all nine fields in declaration order.
 */
package com.oplus.onet.mm.model.metis;

import java.util.List;
import java.util.Map;

public class IntentObject {
    /**
     * The list is null until setIntents is called, and the getter returns the same list, so
     * changes made through it are shared.
     */
    private List<IntentResDTO> intents;

    public IntentObject() {
    }

    public List<IntentResDTO> getIntents() {
        return intents;
    }

    public void setIntents(List<IntentResDTO> intents) {
        this.intents = intents;
    }

    /**
     * No constructor is declared, so only the implicit public no-argument one exists, and every
     * field starts at null or 0.
     */
    public static class IntentResDTO {
        private long intentId;
        private String policyName;
        private float score;
        private String serviceId;
        private int recommendIntentSrc;
        private String recallChannels;
        /**
         * extInfo and bizData are raw Maps, so their keys and values are Objects and reading them
         * needs casts, which throw ClassCastException at the point of use if the types differ.
         */
        private Map extInfo;
        private Map bizData;
        private String decisionPolicyId;

        public long getIntentId() {
            return intentId;
        }

        public void setIntentId(long intentId) {
            this.intentId = intentId;
        }

        public String getPolicyName() {
            return policyName;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public int getRecommendIntentSrc() {
            return recommendIntentSrc;
        }

        public void setRecommendIntentSrc(int recommendIntentSrc) {
            this.recommendIntentSrc = recommendIntentSrc;
        }

        public String getRecallChannels() {
            return recallChannels;
        }

        public void setRecallChannels(String recallChannels) {
            this.recallChannels = recallChannels;
        }

        public Map getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(Map extInfo) {
            this.extInfo = extInfo;
        }

        public Map getBizData() {
            return bizData;
        }

        public void setBizData(Map bizData) {
            this.bizData = bizData;
        }

        public String getDecisionPolicyId() {
            return decisionPolicyId;
        }

        public void setDecisionPolicyId(String decisionPolicyId) {
            this.decisionPolicyId = decisionPolicyId;
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes, and a null one prints as 'null', so a null
            // policyName gives policyName='null'. The maps print through their own toString, and a
            // null map prints as null.
            return "IntentResDTO{" +
                    "intentId=" + intentId +
                    ", policyName='" + policyName + '\'' +
                    ", score=" + score +
                    ", serviceId='" + serviceId + '\'' +
                    ", recommendIntentSrc=" + recommendIntentSrc +
                    ", recallChannels='" + recallChannels + '\'' +
                    ", extInfo=" + extInfo +
                    ", bizData=" + bizData +
                    ", decisionPolicyId='" + decisionPolicyId + '\'' +
                    '}';
        }
    }
}
