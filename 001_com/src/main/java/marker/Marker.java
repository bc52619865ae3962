package marker;

/**
 * A type that only marks its implementors; it has no members. Written from its implementor.
 */
public interface Marker {
}
