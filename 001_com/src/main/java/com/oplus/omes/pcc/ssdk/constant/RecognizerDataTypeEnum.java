package com.oplus.omes.pcc.ssdk.constant;

/**
 * Tells whether matching looks at field data, field name with data, or field name only.
 */
public enum RecognizerDataTypeEnum
{
    //识别匹配类型: 字段数据, 字段名和字段数据, 只字段名称
    DATA,

    FIELD_AND_DATA,

    FIELD;
}
