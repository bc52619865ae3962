package com.oplus.omes.proguard;

/**
 * A key value record.
 *
 */
public final class KeyValueRecord {

    /** The Key. */
    public String key;
    /** The Value. */
    public String value;
    /** The Label. */
    public String label;
    /** The Note. */
    public String note;
    /** The Priority. */
    public int priority;

}
