/*
 * Selects the tokenizer: by punctuation (1) or by data-type differences (2); its fields have no
 * accessors.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum TokenierSelectEnum
{

    PunctuationCharTokenier(1, "标点符号分词器"),

    DataTypeDiffTokenier(2, "数据类型差异分词器");

    private String desc;
    private int type;

    TokenierSelectEnum(int type, String desc)
    {
        this.desc = desc;
        this.type = type;
    }
}
