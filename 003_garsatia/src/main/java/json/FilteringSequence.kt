/*
 * Lazily yields only the source elements that pass predicate, reading one element ahead so hasNext
 * can answer without handing anything to the caller.
 */
package json

public class FilteringSequence<T : Any>(
    private val sequence: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextItem: T? = null
        // -1 means the next match is not computed yet, 1 means nextItem holds it, and 0 means the
        // source is exhausted.
        var state = -1

        // Skips elements that fail the predicate and ends the sequence when the source is exhausted.
        private fun calculateNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item)) {
                    nextItem = item
                    state = 1
                    return
                }
            }
            state = 0
        }

        // Repeated calls do not advance the source: once state is 1, the buffered item stays until
        // next takes it.
        override fun hasNext(): Boolean {
            if (state == -1)
                calculateNext()
            return state == 1
        }

        override fun next(): T {
            if (state == -1)
                calculateNext()
            if (state == 0)
                throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            state = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
    }
}
