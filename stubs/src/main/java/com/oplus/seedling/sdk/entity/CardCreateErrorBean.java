// Stand-in for the host's seedling SDK bean of a card the plug-in failed to create, which can't be had: the host package, service instance, service and error the plug-in reports.
package com.oplus.seedling.sdk.entity;

public class CardCreateErrorBean {
    private final String packageName;
    private final Long instanceId;
    private final String serviceId;
    private final int errorCode;
    private final String errorMsg;

    public CardCreateErrorBean(String packageName, Long instanceId, String serviceId, int errorCode, String errorMsg) {
        this.packageName = packageName;
        this.instanceId = instanceId;
        this.serviceId = serviceId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "CardCreateErrorBean(packageName=" + packageName + ", serviceId=" + serviceId + ", errorCode=" + errorCode + ")";
    }
}
