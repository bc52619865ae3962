package com.oplus.omes.ssdk.desen.constant;

/**
 * 数据类型
 *
 **/
public enum DataTypeEnum {
    /**
     * 数值型
     */
    NUMBER,
    /**
     * 字符型
     */
    CHAR,
    /**
     * 英文
     */
    ENG
}
