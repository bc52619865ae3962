// Stand-in for the addon SDK's app-switch exit info, which can't be had: it wraps the platform's info of either OS generation.
package com.heytap.addon.app;

public class OplusAppExitInfo {
    public String targetName;

    public OplusAppExitInfo(com.oplus.app.OplusAppExitInfo info) {
        this.targetName = info.targetName;
    }

    public OplusAppExitInfo(com.color.app.ColorAppExitInfo info) {
        this.targetName = info.targetName;
    }
}
