package com.oplus.ums.card.configuration.data;

/**
 * The type of the scanner bridges; it has no members. Written from its implementor.
 */
public interface ScanHandler {
}
