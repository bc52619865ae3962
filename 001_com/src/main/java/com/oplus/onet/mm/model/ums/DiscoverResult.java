/*
 * Mutable data holder for a flat record of Strings, numbers, three raw maps and a list of nested
 * Card entries. Setters store the given references unchanged and getters hand the same references
 * back, so later edits to a list or map passed in show through both the getters and toString. No
 * field depends on another and nothing is validated, so fields can be filled in any order and any
 * of them may stay at its Java default. The outer toString prints the cards list last, which calls
 * each Card's toString in turn.
 */
package com.oplus.onet.mm.model.ums;


import java.util.List;
import java.util.Map;

public class DiscoverResult {
    /**
     * Kept as a plain long and never interpreted in this class; it is 0 when unset.
     */
    private long accessControl;
    private List<String> action;
    private List<Card> cards;
    private String domain;
    /**
     * interactive, supportHardware and useSoftware are all raw Map, so their entries come back as
     * Object and need casts at the point of use.
     */
    private Map interactive;
    private String name;
    private String servicePkgId;
    private int servicePkgVersion;
    private Map supportHardware;
    private String type;
    private String url;
    private Map useSoftware;

    public static class Card {
        private String hostCompName;
        private String hostPkgName;
        /**
         * Stored as a long, while QueryDomainResult.ServicePkg keeps minHostVersion as an int, so
         * copying from here to there needs a narrowing cast that would lose values above
         * 2147483647.
         */
        private long minHostVersion;
        private String refCardCode;
        /**
         * size and supportSize are separate Strings with no check or link between them in this
         * class.
         */
        private String size;
        private String supportSize;

        public String getHostCompName() {
            return this.hostCompName;
        }

        public String getHostPkgName() {
            return this.hostPkgName;
        }

        public long getMinHostVersion() {
            return this.minHostVersion;
        }

        public String getRefCardCode() {
            return this.refCardCode;
        }

        public String getSize() {
            return this.size;
        }

        public String getSupportSize() {
            return this.supportSize;
        }

        public void setHostCompName(String hostCompName) {
            this.hostCompName = hostCompName;
        }

        public void setHostPkgName(String hostPkgName) {
            this.hostPkgName = hostPkgName;
        }

        public void setMinHostVersion(long minHostVersion) {
            this.minHostVersion = minHostVersion;
        }

        public void setRefCardCode(String refCardCode) {
            this.refCardCode = refCardCode;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSupportSize(String supportSize) {
            this.supportSize = supportSize;
        }

        /**
         * Fields print in a different order from their declaration, with Strings single-quoted and
         * minHostVersion bare, e.g. minHostVersion=0 when unset.
         */
        public String toString() {
            return new StringBuilder("Card{hostPkgName='").append(this.hostPkgName).append("', hostCompName='")
                    .append(this.hostCompName).append("', minHostVersion=").append(this.minHostVersion)
                    .append(", supportSize='").append(this.supportSize).append("', size='").append(this.size)
                    .append("', refCardCode='").append(this.refCardCode).append("'}").toString();
        }
    }


    public long getAccessControl() {
        return this.accessControl;
    }

    public List<String> getAction() {
        return this.action;
    }

    public List<Card> getCards() {
        return this.cards;
    }

    public String getDomain() {
        return this.domain;
    }

    public Map getInteractive() {
        return this.interactive;
    }

    public String getName() {
        return this.name;
    }

    public String getServicePkgId() {
        return this.servicePkgId;
    }

    public int getServicePkgVersion() {
        return this.servicePkgVersion;
    }

    public Map getSupportHardware() {
        return this.supportHardware;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public Map getUseSoftware() {
        return this.useSoftware;
    }

    public void setAccessControl(long accessControl) {
        this.accessControl = accessControl;
    }

    public void setAction(List<String> action) {
        this.action = action;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setInteractive(Map interactive) {
        this.interactive = interactive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServicePkgId(String servicePkgId) {
        this.servicePkgId = servicePkgId;
    }

    public void setServicePkgVersion(int servicePkgVersion) {
        this.servicePkgVersion = servicePkgVersion;
    }

    public void setSupportHardware(Map supportHardware) {
        this.supportHardware = supportHardware;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseSoftware(Map useSoftware) {
        this.useSoftware = useSoftware;
    }

    /**
     * Built by string concatenation rather than a StringBuilder, with the same effect: null fields
     * print as null, and quoted ones as 'null'.
     */
    public String toString() {
        return "DiscoverResult{servicePkgId='" + this.servicePkgId + "', servicePkgVersion=" + this.servicePkgVersion
                + ", url='" + this.url + "', type='" + this.type + "', name='" + this.name + "', domain='"
                + this.domain + "', action=" + this.action + ", supportHardware=" + this.supportHardware
                + ", useSoftware=" + this.useSoftware + ", interactive=" + this.interactive + ", accessControl="
                + this.accessControl + ", cards=" + this.cards + "}";
    }
}
