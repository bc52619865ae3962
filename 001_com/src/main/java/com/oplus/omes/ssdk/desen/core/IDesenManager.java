package com.oplus.omes.ssdk.desen.core;

/**
 * The desensitization manager that DesensitizerBuilder.build hands out.
 */
public interface IDesenManager {
}
