/*
 * Lazily applies transformer to each source element on every next() call, caching nothing.
 */
package app.sequence

class TransformingSequence<T, R>(
    private val source: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            val iterator = source.iterator()

            override fun next(): R {
                return transformer(iterator.next())
            }

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }
        }
    }

    fun <E> flatMap(iterator: (R) -> Iterator<E>): Sequence<E> {
        // The untransformed source and the transformer are handed to FlatteningSequence together
        // with the per-element iterator function.
        return FlatteningSequence(source, transformer, iterator)
    }
}
