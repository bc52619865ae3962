/*
 * Kinds of sensitive personal data, such as phone, ID card and bank card numbers. Each carries a
 * Chinese description in a private field that has no accessor here.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum SensitiveTypeEnum
{
    Address("住址"),
    BankCard("银行卡号"),
    CreditCard("信用卡号"),
    DriverLicense("驾驶证"),
    Email("邮箱"),
    IdCard("身份证"),
    Name("姓名"),
    OfficerId("军官证"),
    Phone("手机号码"),
    Passport("护照"),
    Password("密码"),
    SocialSecurityCard("社保卡"),
    HongKongIdCard("香港身份证"),
    AoMenIdCard("澳门身份证"),
    bank_account_number("银行账号"),
    Country("国籍"),
    CommonText("敏感文本"),
    CommonNumber("纯数字");

    private String descp;

    SensitiveTypeEnum(String descp)
    {
        this.descp = descp;
    }
}
