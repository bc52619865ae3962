/*
 * Empty final class with no fields, methods or behavior.
 */
package com.garsatia.teltavel.main;

public final class MainPlaceholder {
}
