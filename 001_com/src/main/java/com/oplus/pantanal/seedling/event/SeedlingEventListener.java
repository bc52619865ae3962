/*
 * Callback for a business event, given a non-null Context and the BusinessItem involved.
 */
package com.oplus.pantanal.seedling.event;

import android.content.Context;

import com.oplus.pantanal.seedling.bean.BusinessItem;

import org.jetbrains.annotations.NotNull;

public interface SeedlingEventListener {
    void onEvent(@NotNull Context context, @NotNull BusinessItem businessItem);
}
