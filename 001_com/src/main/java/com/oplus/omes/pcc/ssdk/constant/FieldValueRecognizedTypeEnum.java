package com.oplus.omes.pcc.ssdk.constant;

/**
 * Tells how a field value is recognized: regex, algorithm, enum type, or not supported.
 */
public enum FieldValueRecognizedTypeEnum {
    REGEX, // 使用正则表达式
    CUSTOM, // 使用算法识别
    ENUM_TYPE, // 枚举类型
    NO_SUPPORT // 暂时不支持
}
