/*
 * Empty abstract class with no fields or methods of its own.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardBase {
}
