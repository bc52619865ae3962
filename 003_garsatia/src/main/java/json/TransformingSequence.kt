/*
 * Lazily maps each source element through transformer as the iterator advances, with hasNext
 * delegating straight to the source.
 */
package json

public class TransformingSequence<T, R : Any>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }

    /**
     * Passes the source and transformer, not this sequence, to FlatteningSequence together with
     * the per-element iterator function.
     */
    public fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        return FlatteningSequence(sequence, transformer, iterator)
    }
}
