/*
 * Builds a log message listing a captured collection of items, chosen by kind when invoke() runs.
 * Kind 1 reports changed subdomains, and every other value reports the deduplication decision
 * list.
 */
package com.oplus.ums.card.configuration.repository.cloud;

import android.net.Uri;


import com.garsatia.server.content.servicecore.utils.SettingManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class DedupSceneServicesFunction implements Function0 {
    // 1 builds the changed-subdomains message, any other value the deduplication message
    public final int kind;
    public final List items;

    public DedupSceneServicesFunction(ArrayList items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1:
                Uri uri = SettingManager.subdomainInfoUri;
                // The list is appended through its toString(). An ArrayList of 1 and 2 prints as
                // "[1, 2]", and an empty one as "[]".
                return ("findChangedSubdomains changeDomains3: " + items);
            default:
                return ("distinctSceneServices:deduplicationDecisionList:" + items);
        }
    }
}
