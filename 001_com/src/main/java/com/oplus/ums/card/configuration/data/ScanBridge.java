/*
 * Passes a set to the scanner singleton's scanForUpdate, always with false as the flag.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.scan.Scanner;

import java.util.Set;

public final class ScanBridge implements ScanHandler {
    public static void scanSet(Set set) {
        Scanner.INSTANCE.scanForUpdate(set, false);
    }
}
