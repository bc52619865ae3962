/*
 * Entity categories numbered 1, 3 and 5, each with a Chinese label, resolvable from their number.
 */
package com.oplus.omes.ssdk.desen.constant;

import java.util.Arrays;

/**
 * 脱敏实体类别
 *
 **/
public enum EntityTypeBakEnum {
    COLUMN_NAME(1,"字段名"),
    COLUMN_VALUE(3, "字段值"),
    COLUMN_DESCRIPTION(5, "字段描述")
    ;

    private Integer value;
    private String name;

    EntityTypeBakEnum(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static boolean matchesValue(Integer value,EntityTypeBakEnum entityType){
        // Uses equals on the stored Integer, so a null value simply does not match.
        return entityType.getValue().equals(value);
    }

    /**
     * 根据类别编号获取类别枚举
     * @param value 类别编号
     * @return 类别枚举
     */
    public static EntityTypeBakEnum parseFromValue(Integer value){
        // Returns the first constant with that number, or null for an unknown number such as 2.
        return Arrays.stream(EntityTypeBakEnum.values())
                .filter(entityType -> EntityTypeBakEnum.matchesValue(value, entityType))
                .findFirst().orElse(null);
    }

    @Override
    public String toString() {
        // Prints the number, e.g. "3" for COLUMN_VALUE, not the constant name.
        return String.valueOf(value);
    }
}
