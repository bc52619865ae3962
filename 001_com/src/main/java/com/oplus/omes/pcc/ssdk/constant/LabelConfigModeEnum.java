/*
 * Tags whether label recognition comes from the config file (1) or from dynamic configuration (2);
 * its fields have no accessors.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum LabelConfigModeEnum {
    LabeleFromConfigFile(1, "标签识别来自配置文件"),

    LabeleFromDynamicDB(2, "标签识别来自动态配置");

    private String desc;
    private int type;

    LabelConfigModeEnum(int type, String desc) {
        this.desc = desc;
        this.type = type;
    }
}
