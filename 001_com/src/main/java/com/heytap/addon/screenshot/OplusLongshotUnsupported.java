/*
 * Declares one check an implementer answers to report that long screenshots are unsupported.
 */
package com.heytap.addon.screenshot;

public interface OplusLongshotUnsupported {
    boolean isLongshotUnsupported();
}
