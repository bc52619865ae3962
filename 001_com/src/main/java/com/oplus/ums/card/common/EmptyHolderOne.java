/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package com.oplus.ums.card.common;

public final class EmptyHolderOne {
}
