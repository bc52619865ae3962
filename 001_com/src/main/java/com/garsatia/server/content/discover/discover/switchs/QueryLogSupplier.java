/*
 * Lazily formats a log line for a response or service list. The int kind chooses one of four
 * prefixes, and the list is held by reference until invoke builds the string.
 */
package com.garsatia.server.content.discover.discover.switchs;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class QueryLogSupplier implements Function0 {
    public final int kind;
    public final List responseList;

    public QueryLogSupplier(List responseList, int flag) {
        this.kind = flag;
        this.responseList = responseList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int flag = this.kind;
        List list = this.responseList;
        // Kinds 0, 1 and 2 are explicit. Anything else, for example 3 or 9, yields the
        // parseSyntheticDecisionResult text.
        switch (flag) {
            case 0:
                return "handleQueryResponse response = " + list;
            case 1:
                return "[sendCloseEventToSystemHost] find serviceList:" + list;
            case 2:
                return "query card config list info by serviceIds:" + list;
            default:
                return "parseSyntheticDecisionResult  : " + list;
        }
    }
}
