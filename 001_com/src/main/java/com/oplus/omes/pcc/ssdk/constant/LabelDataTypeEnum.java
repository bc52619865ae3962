/*
 * Numeric, string and date-time label data kinds with the codes 1, 3 and 5.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum LabelDataTypeEnum {
    IntegerFloat_Type_Type(1, "数值类型"),

    String_Type(3, "字符串类型"),

    Date_Type(5, "日期时间类型");

    private String name;
    private Integer value;

    LabelDataTypeEnum(int type, String name) {
        this.name = name;
        this.value = type;
    }

    /**
     * 根据值 获取枚举Item
     *
     * @param iValue 值
     * @return 对应的枚举Item，没有匹配时返回null
     */
    public static LabelDataTypeEnum fromValue(Integer iValue) {
        // Compares int values, so 5 gives Date_Type and 2 gives null. A null argument throws
        // NullPointerException on unboxing.
        for (LabelDataTypeEnum itemValue : LabelDataTypeEnum.values()) {
            if (itemValue.value.intValue() == iValue.intValue()) {
                return itemValue;
            }
        }
        return null;
    }
}
