// Stand-in for the account SDK's account data (the vendor's sign-in SDK can't be had): the fields the
// app and the SDK's clients read and set.
package com.platform.usercenter.account.ams.ipc;

public class AcAccountInfo {
    public String avatarUrl;
    public String userName;
    public String accountName;
    public String ssoid;
    public String sex;
    public String classifyByAge;
    public String status;
    public String maskedMobile;
    public String maskedEmail;
    public String country;
    public boolean nameHasModified;
    public String registerTime;

    public AcAccountInfo() {
    }

    public AcAccountInfo(String avatarUrl, String userName, String accountName, String ssoid) {
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.accountName = accountName;
        this.ssoid = ssoid;
    }

    public void setSex(String sex) { this.sex = sex; }

    public void setClassifyByAge(String classifyByAge) { this.classifyByAge = classifyByAge; }

    public void setStatus(String status) { this.status = status; }

    public void setMaskedMobile(String maskedMobile) { this.maskedMobile = maskedMobile; }

    public void setMaskedEmail(String maskedEmail) { this.maskedEmail = maskedEmail; }

    public void setCountry(String country) { this.country = country; }

    public void setNameHasModified(boolean nameHasModified) { this.nameHasModified = nameHasModified; }

    public void setRegisterTime(String registerTime) { this.registerTime = registerTime; }
}
