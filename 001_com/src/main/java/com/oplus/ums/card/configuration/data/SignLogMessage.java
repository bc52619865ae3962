/*
 * Lazily builds one of four log messages, choosing the prefix by selector and appending the stored
 * value. Selectors above 2 give the table-change text.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.servicedeploy.CardResourceHelper;

import kotlin.jvm.functions.Function0;

public final class SignLogMessage implements Function0 {
    public final String value;
    public final int selector;

    public SignLogMessage(String value, int selector) {
        this.value = value;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return "buildNebulaRequest sign: " + value;
            case 1:
                {
                    // Reads CardResourceHelper's instance before returning the target file text.
                    CardResourceHelper helper = CardResourceHelper.INSTANCE;
                    return "prepareCardResource, target file:" + value;
                }
            // For example, selector 2 with value "x" yields "get dp config with x".
            case 2:
                return "get dp config with " + value;
            default:
                {
                    return "onChange table:" + value;
                }
        }
    }
}
