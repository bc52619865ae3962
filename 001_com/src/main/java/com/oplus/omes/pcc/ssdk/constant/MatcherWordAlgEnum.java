/*
 * Word-matching modes (full, prefix, suffix and include) tagged with the odd codes 1 to 7; no
 * accessors expose them.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum MatcherWordAlgEnum {
    ALL_MATCH("完全匹配", 1),

    PREFIX_MATCH("前缀匹配", 3),

    SUFIX_MATCH("后缀匹配", 5),

    INCLUDE_MATCH("INCLUDE_MATCH", 7);

    private Integer tag;

    private String name;

    MatcherWordAlgEnum(String name, Integer tag) {
        this.name = name;
        this.tag = tag;
    }
}
