/*
 * Picks between the system and a custom recognition engine.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum RecognizeEngineWayEnum
{
    SYSTEM,
    CUSTOM;
}
