/*
 * Builds a log message about request parsing from a captured service id, result string and kind.
 * The text is produced inside invoke(), not at construction.
 */
package com.oplus.ums.card.configuration.repository;

import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;

import kotlin.jvm.functions.Function0;

public final class ParseRequestFunction implements Function0 {
    // 0 builds the invalid-request message, any other value delegates to CloudSettingProvider
    public final int kind;
    public final String result;
    public final String serviceId;

    /**
     * Arguments run serviceId, result, kind. For kind 0 with serviceId "a" and result "b", the
     * message ends "a=b".
     */
    public ParseRequestFunction(String serviceId, String result, int kind) {
        this.kind = kind;
        this.serviceId = serviceId;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "parseRequest invalid request: " + this.serviceId + "=" + this.result;
            default:
                // Any kind other than 0, such as 1 or -5, lands here, and the provider's return
                // value becomes the function's result.
                return CloudSettingProvider.logSupportEntryLookup(this.serviceId, this.result);
        }
    }
}
