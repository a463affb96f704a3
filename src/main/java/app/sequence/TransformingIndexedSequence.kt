/*
 * Lazily maps each element of the wrapped sequence together with its zero-based position. Every
 * iterator() call gets a fresh source iterator and restarts the index at 0.
 */
package app.sequence

internal class TransformingIndexedSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (Int, T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        var index = 0
        val iterator = sequence.iterator()

        override fun next(): R {
            // The index is incremented before the source is read, so it counts every next() call.
            val current = index++
            // The index wraps negative once it passes Int.MAX_VALUE
            if (current < 0) throw ArithmeticException("Index overflow")
            return transformer(current, iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
