/*
 * Two modes, UNSTACK and STACK, with ordinals 0 and 1.
 */
package garsatia.appplugin.groupcard.scene;

public enum StackMode {
    UNSTACK,
    STACK;

}
