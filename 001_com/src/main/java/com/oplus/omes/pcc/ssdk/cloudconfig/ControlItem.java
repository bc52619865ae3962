/*
 * One control record; FieldIndex gives the slot from which the config library fills each field.
 */
package com.oplus.omes.pcc.ssdk.cloudconfig;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class ControlItem {
    @FieldIndex(index = 3)
    public int checkInterval;
    @FieldIndex(index = 1)
    public int currentVersion;
    @FieldIndex(index = 2)
    public String disableVersions;
}
