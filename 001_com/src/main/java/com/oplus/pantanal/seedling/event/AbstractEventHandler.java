/*
 * Base for event listeners that hold a list of further listeners; the list starts empty and its
 * reference is final.
 */
package com.oplus.pantanal.seedling.event;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEventHandler implements SeedlingEventListener {

    @NotNull
    public final ArrayList<SeedlingEventListener> handlers = new ArrayList<SeedlingEventListener>();
}
