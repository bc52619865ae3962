/*
 * Plain data holder for the dynamic host reply: a country-to-domain mapping kept as one unparsed
 * string, plus a refresh interval, with getters, setters and a toString for logging.
 */
package com.platform.account.net.netrequest.bean;

import androidx.annotation.Keep;

@Keep
public class DynamicHostResponse {
    private String countryDomainMapping;
    /**
     * Stays 0 when the JSON has no such field, so callers must treat 0 as unset.
     */
    private long refreshInterval;

    public String getCountryDomainMapping() {
        return countryDomainMapping;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public void setCountryDomainMapping(String countryDomainMapping) {
        this.countryDomainMapping = countryDomainMapping;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    public String toString() {
        return "DynamicHostResponse{" +
                "countryDomainMapping='" + countryDomainMapping + '\'' +
                ", refreshInterval=" + refreshInterval +
                '}';
    }
}
