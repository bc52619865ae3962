/*
 * Extends the long-screenshot view contract with a hit test using local coordinates and slop.
 */
package com.heytap.addon.screenshot;

public interface OplusLongshotView extends OplusLongshotViewBase {

    boolean pointInView(float localX, float localY, float slop);

}
