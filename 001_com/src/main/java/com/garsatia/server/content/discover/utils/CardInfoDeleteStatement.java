/*
 * Builds its log text only when invoked, from the list's size and its elements' string forms; the
 * kind passed in is kept as a field but left out of the text.
 */
package com.garsatia.server.content.discover.utils;

import java.util.List;
import kotlin.jvm.functions.Function0;

/**
 * Logs the fluid-cloud entries that a backup reads (kind 2).
 */
public final class CardInfoDeleteStatement implements Function0 {
    public final List<?> entries;
    public final int kind;

    public CardInfoDeleteStatement(List<?> entries, int kind) {
        this.entries = entries;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return "onBackup fluidClouds size " + this.entries.size() + " " + this.entries;
    }
}
