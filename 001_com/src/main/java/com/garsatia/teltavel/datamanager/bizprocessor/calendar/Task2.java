/*
 * Callback with a single execute action that takes no input and returns nothing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar;

public interface Task2 {
    void execute();
}
