/*
 * Two vectors, each created at the origin for every pair. The references are final, but the
 * vectors' contents can still change.
 */
package com.oplus.physicsengine.common;

public final class VectorPair {
    public final Vector2 first = new Vector2();
    public final Vector2 second = new Vector2();
}
