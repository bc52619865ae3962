/*
 * Empty marker interface with no methods for view state types.
 */
package com.garsatia.teltavel.main.base;

public interface BaseViewState {
}
