// Stand-in for the addon SDK's app-switch enter info, which can't be had: it wraps the platform's info of either OS generation.
package com.heytap.addon.app;

public class OplusAppEnterInfo {
    public String targetName;

    public OplusAppEnterInfo(com.oplus.app.OplusAppEnterInfo info) {
        this.targetName = info.targetName;
    }

    public OplusAppEnterInfo(com.color.app.ColorAppEnterInfo info) {
        this.targetName = info.targetName;
    }
}
