/*
 * Sensitive-data types used for export, each with a Chinese description; ALL is the fallback when
 * a value's type cannot be pinned down.
 */
package com.oplus.omes.ssdk.desen.constant;

/**
 * 导出的脱敏实体类别
 *
 **/
public enum ExportSensitiveTypeEnum {
    ALL("此类别为无法精准识别到类型,比如连续十个随机数字没有内容规律,有可能是某个国家的电话号码、也可能身份证, 为兜底的类型"),
    BankCard("银行卡号"),
    Phone("手机号"),
    DriverLicense("驾驶证"),
    IdCard("身份证"),
    Passport("护照"),
    TaxId("税号"),
    SocialSecurityNo("社保号"),
    Password("密码"),

    ;

    private String desc;

    ExportSensitiveTypeEnum( String desc) {
        this.desc = desc;
    }

    public String desc(){
        return desc;
    }

    public static boolean contain(String name) {
        ExportSensitiveTypeEnum[] eums = ExportSensitiveTypeEnum.values();
        for (ExportSensitiveTypeEnum em : eums) {
            // Exact, case-sensitive match on the constant name: "Phone" matches, "PHONE" or null
            // does not.
            if (em.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static ExportSensitiveTypeEnum getSensitiveTypeEnum(String name) {
        ExportSensitiveTypeEnum[] eums = ExportSensitiveTypeEnum.values();
        for (ExportSensitiveTypeEnum em : eums) {
            if (em.name().equals(name)) {
                return em;
            }
        }
        // Unknown names yield null instead of the exception valueOf would throw.
        return null;
    }


}
