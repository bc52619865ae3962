/*
 * Base for card observers that hold a list of further observers; the list starts empty and its
 * reference is final.
 */
package com.oplus.pantanal.seedling.observer;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCardObserver implements ISeedlingCardObserver {
    @NotNull
    public final ArrayList<ISeedlingCardObserver> observers = new ArrayList<ISeedlingCardObserver>();
}
