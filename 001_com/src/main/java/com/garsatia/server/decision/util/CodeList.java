/*
 * Holds a fixed table of six numeric codes, kept as decimal strings in one public static array.
 */
package com.garsatia.server.decision.util;

import org.jetbrains.annotations.NotNull;

public final class CodeList {

    @NotNull
    public static final String[] codes = {
            "268435464",
            "536871060",
            "536870911",
            "536877097",
            "536877268",
            "536878110"
    };
}
