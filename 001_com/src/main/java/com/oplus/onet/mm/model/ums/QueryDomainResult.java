/*
 * Mutable data holder for a String, an int and two lists of nested beans, Brand and ServicePkg.
 * Both lists are stored and returned by reference without copies or checks. The two lists are not
 * linked: a ServicePkg's brandCode is a separate String that nothing here matches against the
 * Brand entries. The top-level toString prints each list through the nested classes' own toString,
 * so one call renders the whole structure.
 */
package com.oplus.onet.mm.model.ums;


import java.util.List;
import java.util.Map;

public class QueryDomainResult {
    private List<Brand> brands;
    private String domain;
    private List<ServicePkg> servicePkgs;
    /**
     * An int with no checks or named values here; it is 0 when unset, which readers cannot tell
     * apart from an explicit 0.
     */
    private int status;

    public static class Brand {
        private String brandCode;

        public String getBrandCode() {
            return this.brandCode;
        }

        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }

        public String toString() {
            return new StringBuilder("Brand{brandCode='").append(this.brandCode).append("'}").toString();
        }
    }

    public static class ServicePkg {
        /**
         * Repeats a Brand's brandCode by value only, so finding a package's Brand means searching
         * brands for an equal String with equals, which may find none or several.
         */
        private String brandCode;
        private String hostCompName;
        private String hostPkgName;
        /**
         * An int, narrower than DiscoverResult.Card's long minHostVersion, so values above
         * 2147483647 cannot be held here.
         */
        private int minHostVersion;
        private String servicePkgId;
        private int servicePkgVersion;
        /**
         * supportHardware and useSoftware are raw Map, so their entries come back as Object and
         * need casts.
         */
        private Map supportHardware;
        private String type;
        private Map useSoftware;

        public String getBrandCode() {
            return this.brandCode;
        }

        public String getHostCompName() {
            return this.hostCompName;
        }

        public String getHostPkgName() {
            return this.hostPkgName;
        }

        public int getMinHostVersion() {
            return this.minHostVersion;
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

        public Map getUseSoftware() {
            return this.useSoftware;
        }

        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }

        public void setHostCompName(String hostCompName) {
            this.hostCompName = hostCompName;
        }

        public void setHostPkgName(String hostPkgName) {
            this.hostPkgName = hostPkgName;
        }

        public void setMinHostVersion(int minHostVersion) {
            this.minHostVersion = minHostVersion;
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

        public void setUseSoftware(Map useSoftware) {
            this.useSoftware = useSoftware;
        }

        /**
         * Plain concatenation; Strings are single-quoted and the two maps print through their own
         * toString, e.g. {} for an empty HashMap.
         */
        public String toString() {
            return "ServicePkg{servicePkgId='" + this.servicePkgId + "', servicePkgVersion=" + this.servicePkgVersion
                    + ", type='" + this.type + "', hostPkgName='" + this.hostPkgName + "', hostCompName='"
                    + this.hostCompName + "', minHostVersion=" + this.minHostVersion + ", brandCode='"
                    + this.brandCode + "', supportHardware=" + this.supportHardware + ", useSoftware="
                    + this.useSoftware + "}";
        }
    }


    public List<Brand> getBrands() {
        return this.brands;
    }

    public String getDomain() {
        return this.domain;
    }

    public List<ServicePkg> getServicePkgs() {
        return this.servicePkgs;
    }

    public int getStatus() {
        return this.status;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setServicePkgs(List<ServicePkg> servicePkgs) {
        this.servicePkgs = servicePkgs;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints domain and status first, then the brands and servicePkgs lists, e.g.
     * QueryDomainResult{domain='null', status=0, brands=null, servicePkgs=null} for a fresh
     * instance.
     */
    public String toString() {
        return "QueryDomainResult{domain='" + this.domain + "', status=" + this.status + ", brands=" + this.brands
                + ", servicePkgs=" + this.servicePkgs + "}";
    }
}
