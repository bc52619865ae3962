/*
 * Sensitive-data types with Chinese descriptions, looked up by exact constant name or by exact
 * description text.
 */
package com.oplus.omes.ssdk.desen.constant;

/**
 * 脱敏实体类别
 *
 **/

public enum SensitiveTypeEnum {
    Name("姓名"),
    Address("住址"),
    IdCard("身份证"),
    BankCard("银行卡号"),
    CreditCard("信用卡号"),
    DriverLicense("驾驶证"),
    Email("邮箱"),
    OfficerId("军官证"),
    Phone("手机号码"),
    Passport("护照"),
    Password("密码"),
    Birthday("出生日期"),
    HongKongIdCard("香港身份证"),
    RealEstateUnitNo("房产证不动产单元号"),
    VIN("车辆识别代码"),
    Degree("学位证证书编号"),
    Diploma("毕业证证书编号"),
    CommonText("敏感文本"),
    CommonNumber("纯数字"),
    ;

    private String descp;

    private SensitiveTypeEnum(String descp) {
        this.descp = descp;
    }

    public String getDescp() {
        return descp;
    }

    public static boolean contain(String name) {
        SensitiveTypeEnum[] eums = SensitiveTypeEnum.values();
        for (SensitiveTypeEnum em : eums) {
            // Case-sensitive name match: "VIN" matches, "Vin" does not, and null gives false.
            if (em.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static SensitiveTypeEnum getSensitiveTypeEnum(String name) {
        SensitiveTypeEnum[] eums = SensitiveTypeEnum.values();
        for (SensitiveTypeEnum em : eums) {
            if (em.name().equals(name)) {
                return em;
            }
        }
        // Unknown names return null rather than throwing as valueOf does.
        return null;
    }

    public static SensitiveTypeEnum getEnumByDescp(String descp) {
        SensitiveTypeEnum[] eums = SensitiveTypeEnum.values();
        for (SensitiveTypeEnum em : eums) {
            // Matches on the description, e.g. "手机号码" gives Phone; every constant has a
            // description, so a null argument just returns null.
            if (em.getDescp().equals(descp)) {
                return em;
            }
        }
        return null;
    }


}
