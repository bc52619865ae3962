/*
 * Field name, field value and field description kinds with the odd codes 1, 3 and 5.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum EntityTypeBakEnum
{
    COLUMN_NAME("字段名", 1),

    COLUMN_VALUE("字段值", 3),

    COLUMN_DESCRIPTION("字段描述", 5);


    private String name;
    private Integer value;

    EntityTypeBakEnum(String name, Integer value)
    {
        this.value = value;
        this.name = name;
    }

    public final Integer getValue()
    {
        return value;
    }

    @Override
    public final String toString()
    {
        return String.valueOf(this.value);
    }
}
