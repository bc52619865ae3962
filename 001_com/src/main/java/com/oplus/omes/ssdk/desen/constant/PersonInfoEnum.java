package com.oplus.omes.ssdk.desen.constant;

/**
 * The sensitive data types that describe a person; they make up the personInfo strategy.
 */
public enum PersonInfoEnum {
    Name, Address, IdCard, BankCard, CreditCard, DriverLicense, Email, OfficerId, Phone, Passport, Password,
    Birthday, HongKongIdCard, RealEstateUnitNo, VIN, Degree, Diploma, CommonText, CommonNumber;

    public static boolean contain(String name) {
        for (PersonInfoEnum value : values()) {
            if (value.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
