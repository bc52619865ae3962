/*
 * Data model for a rule configuration read from JSON with Gson, matched through the serialized
 * names. It holds a version string, a numeric version code and a list of domains. Each domain has
 * an optional switch key and subdomains, and each subdomain names a file, a subdomain and its own
 * switch key. Every field is nullable except the version code, which stays 0 when its key is
 * missing. Only getters are exposed, so the parser fills the fields and other code reads them
 * afterwards.
 */
package com.garsatia.server.servicedecision.userbehavior.utils;



import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RuleConfig {

    @SerializedName("domains")
    @Nullable
    private List<Domain> domains;

    @SerializedName("version")
    @Nullable
    private String version;

    /**
     * RuleConfigReader compares this value to decide whether to accept a config; a missing
     * version_code leaves it at 0.
     */
    @SerializedName("version_code")
    private long versionCode;

    public static final class Domain {

        @SerializedName("domain")
        @Nullable
        private String domain;

        @SerializedName("subdomains")
        @Nullable
        private List<Subdomain> subdomains;

        @SerializedName("switchKey")
        @Nullable
        private String switchKey;

        /**
         * Innermost level of the config. Only its switch key has a getter, while file and
         * subdomain appear only in toString.
         */
        public static final class Subdomain {

            @SerializedName("file")
            @Nullable
            private String file;

            @SerializedName("subdomain")
            @Nullable
            private String subdomain;

            @SerializedName("switchKey")
            @Nullable
            private String switchKey;

            @Nullable
            public final String getSwitchKey() {
                return this.switchKey;
            }

            @Override
            @NotNull
            public final String toString() {
                return new StringBuilder("Subdomain{switchKey='").append(this.switchKey).append("', file='").append(this.file).append("', subdomain='").append(this.subdomain).append("'}").toString();
            }
        }

        @Nullable
        public final String getDomain() {
            return this.domain;
        }

        @Nullable
        public final List<Subdomain> getSubdomains() {
            return this.subdomains;
        }

        @Override
        @NotNull
        public final String toString() {
            return new StringBuilder("Domain{domain='").append(this.domain).append("', switchKey='").append(this.switchKey).append("', subdomains=").append(this.subdomains).append("}").toString();
        }
    }

    @Nullable
    public final List<Domain> getDomains() {
        return this.domains;
    }

    public final long getVersionCode() {
        return this.versionCode;
    }

    @Override
    @NotNull
    public final String toString() {
        // The version code is left out of this text.
        return "RuleConfig{version='" + this.version + "', domains=" + this.domains + "}";
    }
}
