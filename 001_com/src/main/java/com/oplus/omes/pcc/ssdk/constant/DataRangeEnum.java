/*
 * Comparison and decimal-limit kinds, each bound to a short lowercase token.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum DataRangeEnum {
    LESS_THAN("less"),
    LESS_THAN_AND_EQAUL("lessandeq"),
    GREAT_THAN("great"),
    GREAT_THAN_AND_EQAUL("greateq"),
    EAUAL("eq"),
    DECIMALVALID_UP_LIMIT("decimalup"),
    DECIMALVALID_DOWN_LIMIT("decimaldown");

    private String name;

    DataRangeEnum(String name) {
        this.name = name;
    }

    /**
     * 根据名字获取类型
     *
     * @param name 名字
     * @return 对应的类型，没有匹配时返回null
     */
    public static DataRangeEnum fromName(String name) {
        // A linear, case-sensitive scan. "lessandeq" gives LESS_THAN_AND_EQAUL, while "LESS", an
        // unknown token or null gives null.
        for (DataRangeEnum itemValue : DataRangeEnum.values()) {
            if (itemValue.name.equals(name)) {
                return itemValue;
            }
        }
        return null;
    }
}
