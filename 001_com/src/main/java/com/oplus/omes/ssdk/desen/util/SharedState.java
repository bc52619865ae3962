/*
 * Process-wide mutable statics: a shared Random, a raw list that starts as null, and a counter
 * that starts at 0.
 */
package com.oplus.omes.ssdk.desen.util;

import java.util.List;
import java.util.Random;

public abstract class SharedState {
    public static final Random random = new Random();
    public static List list = null;
    public static int count = 0;
}
