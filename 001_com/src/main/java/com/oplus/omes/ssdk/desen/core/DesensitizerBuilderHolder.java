/*
 * Holds one shared DesensitizerBuilder, created when this class initializes.
 */
package com.oplus.omes.ssdk.desen.core;

public abstract class DesensitizerBuilderHolder {
    public static final DesensitizerBuilder builder = new DesensitizerBuilder();
}
