package com.garsatia.teltavel.main.anim;

/**
 * Holds no members; it exists only as a named type.
 */
public final class AnimUtils {

}
