/*
 * Plain mutable holder for a service package's id and version plus its download details: url, file
 * name, file url and file hash. Unlike the Parcelable models beside it, it has no Parcel form, and
 * toString prints every field.
 */
package com.oplus.onet.mm.model.ums;

public class ServicePkgMetaInfo {
    private String fileHash;
    private String fileName;
    private String fileUrl;
    private String servicePkgId;
    /**
     * Stays 0 until setServicePkgVersion is called, because nothing else assigns it.
     */
    private int servicePkgVersion;
    private String url;

    public String getFileHash() {
        return this.fileHash;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public String getServicePkgId() {
        return this.servicePkgId;
    }

    public int getServicePkgVersion() {
        return this.servicePkgVersion;
    }

    public String getUrl() {
        return this.url;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setServicePkgId(String servicePkgId) {
        this.servicePkgId = servicePkgId;
    }

    public void setServicePkgVersion(int servicePkgVersion) {
        this.servicePkgVersion = servicePkgVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints all six fields, with each string in single quotes and the version bare; a null field
     * prints as the text null.
     */
    public String toString() {
        return "ServicePkgMetaInfo{servicePkgId='" + this.servicePkgId + "', servicePkgVersion=" + this.servicePkgVersion + ", url='" + this.url + "', fileName='" + this.fileName + "', fileUrl='" + this.fileUrl + "', fileHash='" + this.fileHash + "'}";
    }
}
