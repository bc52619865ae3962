/*
 * Holds one shared instance and declares no other state.
 */
package com.oplus.ums.card.configuration.data.convert;

import org.jetbrains.annotations.NotNull;

public final class ConverterObject {

    @NotNull
    public static final ConverterObject INSTANCE = new ConverterObject();
}
